package dorvira;

/**
 * The row numbers of a table (1, 2, ...), offered as column -1. It holds no cells.
 */
public class IndexColumn extends Column {
    private final Table table;

    public IndexColumn(Table table) {
        this.table = table;
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public int getRowCount() {
        return table.getRowCount();
    }

    @Override
    public double getValue(int row) {
        return row + 1;
    }
}
