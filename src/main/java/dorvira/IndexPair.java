package dorvira;

/**
 * Where an item stands in the project file: its data set number and its number there.
 */
class IndexPair {

    private final int dataSetNum;
    private final int itemNum;

    IndexPair(int dataSetNum, int itemNum) {
        this.dataSetNum = dataSetNum;
        this.itemNum = itemNum;
    }

    int getDataSetNum() {
        return dataSetNum;
    }

    int getItemNum() {
        return itemNum;
    }
}
