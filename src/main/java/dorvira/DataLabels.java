package dorvira;

/**
 * The editor window of a table; also makes the labels of columns.
 */
public class DataLabels extends Fitter {

    private Table table;

    /** The column's title, or "Column n" (its place in its table) when it has none. */
    public static String getAxisLabel(Column column) {
        if (column.getTitle().length() > 0) return column.getTitle();
        Item table = column.getContainer();
        return "Column " + (table == null ? 1 : table.getChildren().indexOf(column) + 1);
    }

    @Override
    public Item getCurve() {
        return table;
    }

    /** Shows table in the editor. */
    public void setTable(Table table) {
        this.table = table;
    }
}
