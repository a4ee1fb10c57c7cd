package dorvira;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The editor window of a table: a grid of its cells under the column labels. Every edit is an
 * undoable command; the grid follows every change of the table. Also makes the labels of columns.
 */
public class DataLabels extends Fitter {

    private Table table;
    final JTable grid = new JTable();
    private final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            return table.getRowCount();
        }

        public int getColumnCount() {
            return table.getColumnCount();
        }

        public String getColumnName(int c) {
            return getColumnLabel(table.getColumn(c));
        }

        public Object getValueAt(int r, int c) {
            return cellText(c, r);
        }

        public boolean isCellEditable(int r, int c) {
            return table.isAttached();
        }

        public void setValueAt(Object value, int r, int c) {
            editCell(c, r, value.toString());
        }
    };
    private int shownRows, shownColumns;
    private final ChangeListener3 listener = this::refresh;
    private final TableListener columnListener = new TableListener() {
        public void curveChanged(Curve curve) {
        }

        public void columnsAdded(ColumnEvent event) {
            refresh();
        }

        public void columnsRemoved(ColumnEvent event) {
            refresh();
        }

        public void columnsChanged(ColumnEvent event) {
            refresh();
        }

        public void rowsChanged(RowEvent event) {
            refresh();
        }
    };

    public DataLabels(Environment env, Table table) {
        super(env);
        this.table = table;
        grid.setModel(model);
        grid.setCellSelectionEnabled(true);
        grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        grid.getTableHeader().setReorderingAllowed(false);
        grid.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        grid.setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                return COPY_OR_MOVE;
            }

            protected Transferable createTransferable(JComponent c) {
                return new StringSelection(selectedText());
            }

            protected void exportDone(JComponent source, Transferable data, int action) {
                if (action == MOVE) fillSelection("");
            }

            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.stringFlavor);
            }

            public boolean importData(TransferSupport support) {
                try {
                    paste((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    return true;
                }
                catch (Exception e) {
                    return false;
                }
            }
        });
        // A click on a column's header selects the whole column; with Shift or Ctrl, it adds it
        grid.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int c = grid.columnAtPoint(e.getPoint());
                if (c < 0 || grid.getRowCount() == 0) return;
                if (!e.isShiftDown() && !e.isControlDown()) grid.setColumnSelectionInterval(c, c);
                else grid.addColumnSelectionInterval(c, c);
                grid.setRowSelectionInterval(0, grid.getRowCount() - 1);
            }
        });
        // A right click shows the window's table menu over the grid, for the cell under it
        grid.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            private void popup(MouseEvent e) {
                MainWindow window = env.getWindow();
                int r = grid.rowAtPoint(e.getPoint()), c = grid.columnAtPoint(e.getPoint());
                if (!e.isPopupTrigger() || window == null || window.activeView != DataLabels.this) return;
                if (r >= 0 && c >= 0 && !grid.isCellSelected(r, c)) grid.changeSelection(r, c, false, false);
                for (javax.swing.event.MenuListener l : window.contextMenu.getMenuListeners()) l.menuSelected(null);
                window.contextMenu.getPopupMenu().show(grid, e.getX(), e.getY());
            }
        });
        panel.add(new JScrollPane(grid));
        setTable(table);
    }

    /** The column's title, or "Column n" (its place in its table) when it has none. */
    public static String getAxisLabel(Column column) {
        if (column.getTitle().length() > 0) return column.getTitle();
        Item table = column.getContainer();
        return "Column " + (table == null ? 1 : table.getChildren().indexOf(column) + 1);
    }

    /** The column's letters, then its title: "B - Voltage"; "<Index>" for the index column. */
    public static String getColumnLabel(Column column) {
        int index = column.getIndex();
        if (index < 0) return "<Index>";
        return Column.getLabel(index) + (column.getTitle().length() > 0 ? " - " + column.getTitle() : "");
    }

    public static String getColumnName(Table table, int index) {
        return getColumnLabel(table.getColumn(index));
    }

    @Override
    public Item getCurve() {
        return table;
    }

    public Table getTable() {
        return table;
    }

    /** Shows table in the editor. */
    public void setTable(Table table) {
        if (this.table != null) {
            this.table.removeListener(listener);
            this.table.removeListener(columnListener);
        }
        this.table = table;
        table.addListener(listener);
        table.addListener(columnListener);
        shownColumns = -1;
        refresh();
    }

    /** Brings the grid in line with the table, keeping the selection when only cells changed. */
    void refresh() {
        if (grid.isEditing()) grid.getCellEditor().cancelCellEditing();
        int rows = table.getRowCount(), columns = table.getColumnCount();
        if (columns != shownColumns) {
            model.fireTableStructureChanged();
        }
        else {
            if (rows > shownRows) model.fireTableRowsInserted(shownRows, rows - 1);
            if (rows < shownRows) model.fireTableRowsDeleted(rows, shownRows - 1);
            if (rows > 0) model.fireTableRowsUpdated(0, rows - 1);
            for (int c = 0; c < columns; c++) {
                TableColumn tc = grid.getColumnModel().getColumn(c);
                tc.setHeaderValue(model.getColumnName(tc.getModelIndex()));
            }
            grid.getTableHeader().repaint();
        }
        shownRows = rows;
        shownColumns = columns;
    }

    @Override
    public void release() {
        table.removeListener(listener);
        table.removeListener(columnListener);
    }

    //- Cells -------------------------------------------------------------------

    /** A number as the grid shows it: 2 for 2.0, nothing for NaN. */
    static String format(double v) {
        if (Double.isNaN(v)) return "";
        String s = Double.toString(v);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    String cellText(int column, int row) {
        if (table.getColumn(column).isText()) {
            String s = table.getText(column, row);
            return s == null ? "" : s;
        }
        return format(table.getValue(column, row));
    }

    /** Types text into a cell: a text cell takes it, a numeric cell its number (none: empty). */
    void editCell(int column, int row, String text) {
        if (table.getColumn(column).isText()) {
            env.getHistory().execute(new EditCellText(table, column, row, text.length() == 0 ? null : text.toCharArray()));
            return;
        }
        try {
            double v = text.trim().length() == 0 ? Double.NaN : NumberParser.parse(text);
            env.getHistory().execute(new SetCellValue(table, column, row, v));
        }
        catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Pastes tab-separated lines at the selection's first cell, growing the table as needed. */
    void paste(String text) {
        String[] lines = text.split("\r?\n");
        int row0 = Math.max(grid.getSelectionModel().getMinSelectionIndex(), 0);
        int col0 = Math.max(grid.getColumnModel().getSelectionModel().getMinSelectionIndex(), 0);
        int width = 0;
        for (String line : lines) width = Math.max(width, line.split("\t", -1).length);
        CompoundCommand command = new CompoundCommand("Pasting into Table '" + table.getName() + "'");
        if (col0 + width > table.getColumnCount())
            command.add(new AddColumns(table, table.getColumnCount(), col0 + width - table.getColumnCount()));
        if (row0 + lines.length > table.getRowCount())
            command.add(new AddRows(table, table.getRowCount(), row0 + lines.length - table.getRowCount()));
        ArrayList[] cells = fill(lines, col0, row0);
        if (!cells[0].isEmpty()) command.add(new EditCellValues(table, cells[0], cells[1], (DoubleList) cells[2].get(0)));
        if (!cells[3].isEmpty()) command.add(new EditCellTexts(table, cells[3], cells[4], cells[5]));
        command.execute();
    }

    /** Fills every selected cell with text, as one edit. */
    void fillSelection(String text) {
        int[] columns = grid.getSelectedColumns(), rows = grid.getSelectedRows();
        if (columns.length == 0 || rows.length == 0) return;
        String[] lines = new String[rows[rows.length - 1] - rows[0] + 1];
        String line = String.join("\t", java.util.Collections.nCopies(columns[columns.length - 1] - columns[0] + 1, text));
        Arrays.fill(lines, line);
        ArrayList[] cells = fill(lines, columns[0], rows[0]);
        CompoundCommand command = new CompoundCommand("Editing Table '" + table.getName() + "'");
        if (!cells[0].isEmpty()) command.add(new EditCellValues(table, cells[0], cells[1], (DoubleList) cells[2].get(0)));
        if (!cells[3].isEmpty()) command.add(new EditCellTexts(table, cells[3], cells[4], cells[5]));
        command.execute();
    }

    /**
     * The cells of lines put at (col0, row0), as the two commands take them: numeric columns,
     * rows and values; text columns, rows and texts. Columns past the table are numeric.
     */
    private ArrayList[] fill(String[] lines, int col0, int row0) {
        ArrayList[] cells = new ArrayList[6];
        for (int i = 0; i < 6; i++) cells[i] = new ArrayList();
        DoubleList values = new DoubleList();
        cells[2].add(values);
        for (int r = 0; r < lines.length; r++) {
            String[] fields = lines[r].split("\t", -1);
            for (int c = 0; c < fields.length; c++) {
                int column = col0 + c;
                if (column < table.getColumnCount() && table.getColumn(column).isText()) {
                    cells[3].add(column);
                    cells[4].add(row0 + r);
                    cells[5].add(fields[c].length() == 0 ? null : fields[c].toCharArray());
                    continue;
                }
                double v = Double.NaN;
                try {
                    if (fields[c].trim().length() > 0) v = NumberParser.parse(fields[c]);
                }
                catch (NumberFormatException e) {
                    // not a number: empty
                }
                cells[0].add(column);
                cells[1].add(row0 + r);
                values.add(v);
            }
        }
        return cells;
    }

    /** The selected block as tab-separated lines. */
    String selectedText() {
        StringBuilder text = new StringBuilder();
        for (int r : grid.getSelectedRows()) {
            String sep = "";
            for (int c : grid.getSelectedColumns()) {
                text.append(sep).append(cellText(c, r));
                sep = "\t";
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** The grid answers the menu item's accelerator with the item. */
    public void addListener(JMenuItem item) {
        addWrappedListener(MenuBuilder.wrap(item), null);
    }

    /** The grid leaves the item's accelerator to the table's own key bindings. */
    public void removeListener(JMenuItem item) {
        if (item.getAccelerator() != null) grid.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(item.getAccelerator());
    }

    /** The grid runs action on key, or on the action's accelerator when key is null. */
    public void addWrappedListener(Action action, KeyStroke key) {
        KeyStroke stroke = key != null ? key : (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (stroke == null) return;
        grid.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, action.getValue(Action.NAME));
        grid.getActionMap().put(action.getValue(Action.NAME), action);
    }

    //- Selection -------------------------------------------------------------

    /** The selected columns, ascending. */
    public int[] getSelectedIndices() {
        return grid.getRowCount() == 0 ? new int[0] : grid.getSelectedColumns();
    }

    public boolean hasSelection() {
        return getSelectedIndices().length > 0 && grid.getSelectedRowCount() > 0;
    }

    public boolean isSingleSelection() {
        return getSelectedIndices().length == 1;
    }

    /** The first selected column, or -1. */
    public int getColumnIndex() {
        return grid.getSelectedColumn();
    }

    /** Clears the selection and puts the cursor on the first column at row, scrolled to it. */
    public void resetSeries(int row) {
        grid.clearSelection();
        if (row < grid.getRowCount() && grid.getColumnCount() > 0) {
            grid.changeSelection(row, 0, false, false);
        }
    }

    //- Table menu ------------------------------------------------------------

    /** Inserts as many rows as are selected, before the first. */
    public void insertRows() {
        int[] rows = grid.getSelectedRows();
        if (rows.length > 0) env.getHistory().execute(new AddRows(table, rows[0], rows.length));
    }

    public void removeRows() {
        int[] rows = grid.getSelectedRows();
        if (rows.length > 0) env.getHistory().execute(new DeleteRows(table, rows));
    }

    /** Deletes the selected cells; the cells below move up. */
    public void clearCells() {
        if (hasSelection()) env.getHistory().execute(new DeleteCellsInColumns(table, getSelectedIndices(), grid.getSelectedRows()));
    }

    /** Adds a column after the selected ones, or at the end. */
    public void addColumn() {
        int[] columns = getSelectedIndices();
        int index = columns.length > 0 ? columns[columns.length - 1] + 1 : table.getColumnCount();
        env.getHistory().execute(new AddColumns(table, index, 1));
    }

    /** Removes the selected columns, with what depends on them once confirmed. */
    public void removeColumns() {
        ArrayList columns = new ArrayList();
        for (int c : getSelectedIndices()) columns.add(table.getColumn(c));
        if (columns.isEmpty()) return;
        DeletionPlanner planner = new DeletionPlanner(columns);
        if (!planner.hasItems() || Confirmation.confirm(env, planner)) planner.planDeleteNamed("Removing Columns").execute();
    }

    /** Makes the selected columns text or numeric. */
    public void setColumnType(boolean text) {
        CompoundCommand command = new CompoundCommand("Changing Column Type");
        for (int c : getSelectedIndices()) {
            Column column = table.getColumn(c);
            if (column.isText() != text) command.add(text ? new ConvertNumericToText(column) : new ConvertTextToNumeric(column));
        }
        if (!command.isEmpty()) command.execute();
    }

    /** Sorts the rows of all columns by the first selected column; empty cells go last. */
    public void sort(boolean ascending) {
        int key = getColumnIndex();
        if (key < 0) return;
        Column column = table.getColumn(key);
        Integer[] order = new Integer[table.getRowCount()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> {
            int n;
            if (column.isText()) {
                String x = column.getText(a), y = column.getText(b);
                n = x == null || y == null ? (x == null ? 1 : 0) - (y == null ? 1 : 0) : (ascending ? x.compareTo(y) : y.compareTo(x));
            }
            else {
                double x = column.getValue(a), y = column.getValue(b);
                n = Double.isNaN(x) || Double.isNaN(y) ? Boolean.compare(Double.isNaN(x), Double.isNaN(y)) : (ascending ? Double.compare(x, y) : Double.compare(y, x));
            }
            return n;
        });
        int[] all = new int[table.getColumnCount()], destinations = new int[order.length], sources = new int[order.length];
        for (int i = 0; i < all.length; i++) all[i] = i;
        for (int i = 0; i < order.length; i++) {
            destinations[i] = i;
            sources[i] = order[i];
        }
        env.getHistory().execute(new SortTable(table, all, destinations, sources));
    }

    public void transpose() {
        TransposeTable.transpose(env, table);
    }

    /** Asks for the name of the selected column, as one undoable step. */
    public void editProperties() {
        int index = getColumnIndex();
        if (index < 0) return;
        Column column = table.getColumn(index);
        String name = (String) JOptionPane.showInputDialog(panel, "Name:", "Column " + Column.getLabel(index) + " Properties",
                JOptionPane.PLAIN_MESSAGE, null, null, column.getTitle());
        if (name != null && !name.equals(column.getTitle())) env.getHistory().execute(new SetColumnTitle(column, name));
    }

    /**
     * Asks for the formula of the selected column, its variables the columns' letters (2*A) and
     * "row" the row number; an empty answer removes it.
     */
    public void editFormula() {
        int index = getColumnIndex();
        if (index < 0) return;
        Column column = table.getColumn(index);
        String old = column.getEvaluator() instanceof FormulaEvaluator ? ((FormulaEvaluator) column.getEvaluator()).getExpressionText() : "";
        String text = JOptionPane.showInputDialog(panel, "Column " + Column.getLabel(index) + " = ", old);
        if (text == null || text.equals(old)) return;
        if (text.trim().length() == 0) {
            if (column.getEvaluator() != null) env.getHistory().execute(new SetColumnEvaluator(column));
            return;
        }
        Map names = new TreeMap();
        Matcher m = Pattern.compile("[A-Za-z_]\\w*").matcher(text);
        while (m.find()) {
            for (int c = 0; c < table.getColumnCount(); c++)
                if (c != index && Column.getLabel(c).equals(m.group())) names.put(m.group(), c);
            if (m.group().equals("row")) names.put("row", -1);
        }
        FormulaEvaluator evaluator = new FormulaEvaluator(column, new Expression(text), names);
        try {
            evaluator.compile();
        }
        catch (PlotEvent e) {
            JOptionPane.showMessageDialog(panel, e.getMessage(), "Formula", JOptionPane.ERROR_MESSAGE);
            return;
        }
        CompoundCommand command = new CompoundCommand("Setting Formula of Column " + Column.getLabel(index));
        command.add(new SetColumnEvaluator(column, evaluator));
        command.add(new EvaluatorCommand(evaluator));
        command.execute();
    }
}
