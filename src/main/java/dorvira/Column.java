package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column of a table: numbers, and texts for a text column. The row count is kept apart from the
 * cells, so rows and cells can be inserted or removed in separate steps; updateRows brings the
 * count back to the cells.
 */
public class Column extends Item {

    private final DoubleList values = new DoubleList();
    private final ArrayList texts = new ArrayList();
    private int rows;
    private boolean text;
    private boolean notifying = true;
    /** The tables that hold this column. */
    private final List owners = new ArrayList();
    private Evaluator evaluator;
    private PlotReference reference;
    /** The width of the column in the table editor, in pixels. */
    private int width = 75;

    public Column() {
        super("");
    }

    public Column(int rows) {
        this();
        setRowCountQuiet(rows);
    }

    //- Cells ------------------------------------------------------------------

    public DoubleList getValues() {
        return values;
    }

    /** One char[] (or null) per cell. */
    public ArrayList getTexts() {
        return texts;
    }

    public int getRowCount() {
        return rows;
    }

    /** The number of cells held. */
    public int getSize() {
        return values.size();
    }

    /** A row past the cells reads as NaN. */
    public double getValue(int row) {
        return row < values.size() ? values.get(row) : Double.NaN;
    }

    /** getValue's other name. */
    public double get(int row) {
        return getValue(row);
    }

    public void setValue(int row, double value) {
        values.set(row, value);
        notifyChanged();
    }

    public char[] getChars(int row) {
        return row < texts.size() ? (char[]) texts.get(row) : null;
    }

    public String getText(int row) {
        char[] chars = getChars(row);
        return chars == null ? null : new String(chars);
    }

    public void setChars(int row, char[] text) {
        texts.set(row, text);
        notifyChanged();
    }

    /** Opens count empty cells (NaN, no text) at index. The row count is left alone. */
    public void insertCells(int index, int count) {
        values.insertGap(index, count);
        values.fillRange(index, index + count, Double.NaN);
        texts.addAll(index, Collections.nCopies(count, null));
    }

    /** Drops count cells from index. The row count is left alone. */
    public void removeCells(int index, int count) {
        values.removeRange(index, count);
        texts.subList(index, index + count).clear();
    }

    /** Sets the row count to the number of cells and notifies. */
    public void updateRows() {
        rows = values.size();
        notifyChanged();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** The table that holds the column, or null. */
    public Table getTable() {
        return getContainer() instanceof Table ? (Table) getContainer() : null;
    }

    /** True while the column is in a table. */
    public boolean isValid() {
        return getTable() != null;
    }

    //- Rows, without notice -----------------------------------------------------

    /** Counts count more rows; the cells follow through insertCells. */
    public void insertRowsQuiet(int index, int count) {
        rows += count;
    }

    public void removeRowsQuiet(int index, int count) {
        rows -= count;
    }

    /** Cuts or pads the cells (NaN, no text) to rowCount and sets the row count. */
    public void setRowCountQuiet(int rowCount) {
        int size = values.size();
        if (rowCount > size) {
            values.padTo(rowCount, Double.NaN);
            texts.addAll(Collections.nCopies(rowCount - size, null));
        }
        else {
            values.removeRange(rowCount, size - rowCount);
            texts.subList(rowCount, size).clear();
        }
        rows = rowCount;
    }

    //- Numeric or text ----------------------------------------------------------

    public boolean isText() {
        return text;
    }

    public void setTextMode(boolean text) {
        this.text = text;
    }

    /** "text" or "numeric". */
    public String getTypeName() {
        return text ? "text" : "numeric";
    }

    /** Turns a numeric column into text, each number written as its text (NaN as none). */
    public void prepareEdit() {
        if (!text) {
            for (int i = 0; i < values.size(); i++) {
                double v = values.get(i);
                String s = Double.toString(v);
                if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
                texts.set(i, Double.isNaN(v) ? null : s.toCharArray());
            }
            text = true;
        }
        notifyChanged();
    }

    /** Turns a text column into numbers; a text that is no number becomes NaN. */
    public void refresh() {
        if (text) {
            for (int i = 0; i < texts.size(); i++) {
                char[] chars = (char[]) texts.get(i);
                double v = Double.NaN;
                if (chars != null) {
                    try {
                        v = NumberParser.parse(new String(chars));
                    }
                    catch (NumberFormatException e) {
                        // stays NaN
                    }
                }
                values.set(i, v);
            }
            text = false;
        }
        notifyChanged();
    }

    //- Notices -----------------------------------------------------------------

    /** Turning notices back on notifies once, for the changes made meanwhile. */
    public void setNotifying(boolean notifying) {
        this.notifying = notifying;
        if (notifying) notifyChanged();
    }

    /** Tells the tables that hold the column, unless notices are off. */
    public void notifyChanged() {
        if (!notifying) return;
        for (Object owner : new ArrayList(owners)) {
            ((ColumnContainer) owner).onColumnChanged(this);
        }
    }

    public void addOwner(ColumnContainer table) {
        if (!owners.contains(table)) owners.add(table);
    }

    public void removeOwner(ColumnContainer table) {
        owners.remove(table);
    }

    //- Dependents ----------------------------------------------------------------

    /** A column holds no child items: what is added, such as a fit plot, is a dependent. */
    @Override
    public void addChild(Item dependent) {
        addChild((ModelNode) dependent);
    }

    /** "Go to Plot": the fit plot whose baseline this column is, while it is in the project. */
    public void setReference(PlotReference reference) {
        this.reference = reference;
    }

    /** True for the baseline column of a fit plot in the project. */
    public boolean isBaseline() {
        for (java.util.Iterator i = getDependents(); i.hasNext();) {
            Section s = ((ModelNode) i.next()).getEnclosingSection();
            if (s instanceof FitPlot && ((FitPlot) s).getBaselineY() == this) return true;
        }
        return false;
    }

    /** What produces the column: the fit plot of a baseline column, else its formula, or null. */
    public DataItem getDataItem() {
        return reference != null ? reference : evaluator;
    }

    /** The place in its table, -1 outside one (and for the index column). */
    public int getIndex() {
        return getContainer() == null ? -1 : getContainer().getChildren().indexOf(this);
    }

    /** The letters of the column at index: A, B, ..., Z, AA, AB, ... */
    public static String getLabel(int index) {
        String label = "";
        for (int i = index + 1; i > 0; i = (i - 1) / 26) {
            label = (char) ('A' + (i - 1) % 26) + label;
        }
        return label;
    }

    /** A title made from the values, for a column without one: "n values". */
    public static String titleOf(DoubleList values) {
        return values.size() == 0 ? "" : values.size() + " values";
    }

    //- Formula -----------------------------------------------------------------

    public Evaluator getEvaluator() {
        return evaluator;
    }

    /** A replaced evaluator is detached from the columns it read. */
    public void setEvaluator(Evaluator evaluator) {
        Evaluator old = this.evaluator;
        this.evaluator = evaluator;
        if (old != null && old != evaluator) old.detach();
    }

    public void setAutoRecalculate(boolean autoRecalculate) {
        evaluator.autoRecalculate = autoRecalculate;
    }

    //- Copies ------------------------------------------------------------------

    /** Copies cells, row count and type into column. */
    public void copyTo(Column column) {
        column.values.clear();
        column.values.padTo(values.size(), 0);
        System.arraycopy(values.toArray(), 0, column.values.toArray(), 0, values.size());
        column.texts.clear();
        column.texts.addAll(texts);
        column.rows = rows;
        column.text = text;
        column.notifyChanged();
    }

    @Override
    public Column copy() {
        Column c = new Column();
        c.setTitle(getTitle());
        copyTo(c);
        return c;
    }
}
