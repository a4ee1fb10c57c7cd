package dorvira;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The editor window of a table; also makes the labels of columns.
 */
public class DataLabels extends Fitter {

    private Table table;
    final JTable grid = new JTable();
    private final ChangeListener3 listener = () -> ((AbstractTableModel) grid.getModel()).fireTableStructureChanged();

    public DataLabels(Environment env, Table table) {
        super(env);
        panel.add(new JScrollPane(grid));
        setTable(table);
    }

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
        if (this.table != null) this.table.removeListener(listener);
        this.table = table;
        table.addListener(listener);
        grid.setModel(new AbstractTableModel() {
            public int getRowCount() {
                return table.getRowCount();
            }

            public int getColumnCount() {
                return table.getColumnCount();
            }

            public String getColumnName(int c) {
                return getAxisLabel(table.getColumn(c));
            }

            public Object getValueAt(int r, int c) {
                return table.getText(c, r);
            }
        });
    }

    @Override
    public void release() {
        table.removeListener(listener);
    }
}
