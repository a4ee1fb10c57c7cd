/*
 * Table whose children are Column objects, plus a virtual index column reached as column -1. Row
 * operations pass to every column through the quiet variants, which only change data; the public
 * variants then call notifyChanged on each column and fire this table's own ChangeListener3 list.
 * A TableEventHandler registered at construction reacts to inserted, removed or reordered columns.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

public final class Table extends Item implements ColumnContainer {

    //- Local data ------------------------------------------------------------

    private final List listeners = new ArrayList();
    /**
     * The index column is not a child, so getColumnCount and getColumns leave it out.
     */
    private final IndexColumn indexColumn = new IndexColumn(this);
    
    //- Constructors ----------------------------------------------------------
    
    public Table() {
        super("Table");
        addListener(new TableEventHandler(this));
    }
    
    public Table(int columns, int rows) {
        this();
        // Each new column gets the requested row count, and setChildren installs them all at once.
        List children = new ArrayList(columns);
        for (int i = 0; i < columns; i++) {
            children.add(new Column(rows));
        }
        setChildren(children);
    }
    
    //- Columns and rows ------------------------------------------------------

    public final List getColumns() {
        return getChildren();
    }

    /* Returns the virtual index column, also returned by getColumn(-1) */
    public IndexColumn getIndexColumn() {
        return indexColumn;
    }
    
    /**
     * The quiet variants send no notifications; a caller using them must notify afterwards, as
     * insertRows does.
     */
    public void insertRowsQuiet(int rowIndex, int rowCount) {
        for (Column c : (List<Column>) getChildren()) {
            c.insertRowsQuiet(rowIndex, rowCount);
        }
    }
    
    public void insertRows(int rowIndex, int rowCount) {
        // Every column is resized before any column is notified, so listeners never see columns
        // with different row counts.
        insertRowsQuiet(rowIndex, rowCount);
        for (Column c : (List<Column>) getChildren()) {
            c.notifyChanged();
        }
        fireChanged();
    }

    public void removeRowsQuiet(int rowIndex, int rowCount) {
        for (Column c : (List<Column>) getChildren()) {
            c.removeRowsQuiet(rowIndex, rowCount);
        }
    }

    public void removeRows(int rowIndex, int rowCount) {
        removeRowsQuiet(rowIndex, rowCount);
        for (Column c : (List<Column>) getChildren()) {
            c.notifyChanged();
        }
        fireChanged();
    }

    public void setRowCount(int rowCount) {
        setRowCountQuiet(rowCount);
        for (Column c : (List<Column>) getChildren()) {
            c.notifyChanged();
        }
        fireChanged();
    }

    public void setRowCountQuiet(int rowCount) {
        for (Column c : (List<Column>) getChildren()) {
            c.setRowCountQuiet(rowCount);
        }
    }
    
    //- Insert or remove columns ---------------------------------------------
    
    public void addColumn(Column column) {
        addChild(column);
    }
    
    public void removeColumns(int columnIndex, int columnCount) {
        // Removing from the highest index downward keeps the lower indices valid; columnIndex 2
        // with count 3 removes 4, then 3, then 2.
        for (int i = columnIndex + columnCount - 1; i >= columnIndex; i--) {
            removeChild(i);
        }
    }

    //- Insert or remove columns ---------------------------------------------

    public void setColumnCount(int columnCount) {
        // Surplus columns are removed from the end, and missing ones are appended as default
        // Column objects.
        while (getColumnCount() > columnCount) {
            removeChild(getColumnCount() - 1);
        }
        while (getColumnCount() < columnCount) {
            addChild(new Column());
        }
    }
    
    public int getColumnCount() {
        return getChildCount();
    }
    
    //- Table properties ------------------------------------------------------

    public int getRowCount() {
        // The row count is read from the first column, and the event handler fits incoming columns
        // to that length.
        if (getChildCount() == 0) {
            return 0;
        }
        else {       
            return ((Column)getChild(0)).getRowCount();
        }
    }
    
    public Column getColumn(int columnIndex) {
        // -1 maps to the virtual index column; any other index outside 0..count-1 throws
        // IllegalArgumentException.
        if (columnIndex == -1) {
            return indexColumn;
        }
        else if (columnIndex < 0 || columnIndex >= getChildCount()) {
            throw new IllegalArgumentException("Illegal column index: " + columnIndex + ", columns count: " + getColumnCount());
        } 
        else {
            return (Column)getChild(columnIndex);
        }
    }

    //- Get values of columns --------------------------------------------------

    public double getValue(int columnIndex, int rowIndex) {
        // Unlike getColumn, these cell accessors go straight to getChild, so index -1 does not
        // reach the index column here.
        return ((Column)getChild(columnIndex)).getValue(rowIndex);
    }
    
    public void setValue(int columnIndex, int rowIndex, double value) {
        ((Column)getChild(columnIndex)).setValue(rowIndex, value);
    }
    
    public String getText(int columnIndex, int rowIndex) {
        return ((Column)getChild(columnIndex)).getText(rowIndex);
    }
    
    public char[] getChars(int columnIndex, int rowIndex) {
        return ((Column)getChild(columnIndex)).getChars(rowIndex);
    }
    
    public void setChars(int columnIndex, int rowIndex, char[] text) {
        ((Column)getChild(columnIndex)).setChars(rowIndex, text);
    }
    
    @Override
    public void onColumnChanged(Column c) {
        // Any change of a column is passed on as a change of the whole table.
        fireChanged();
    }
    
    @Override
    public void onColumnInserted(int index, Column column) {}
    @Override
    public void onColumnAdded(Column column) {}
    @Override
    public void onColumnRemoved(Column column) {}

    //- ChangeListener3 ----------------------------------------------------------
    
    public void addListener(ChangeListener3 l) {
        listeners.add(l);
    }
    public void removeListener(ChangeListener3 l) {
        listeners.remove(l);
    }

    public void fireChanged() {
        // Listeners run in registration order, on the live list.
        for (Object listener : listeners) {
            ((ChangeListener3)listener).notifyChanged();
        }
    }

    //- Component type info ---------------------------------------------------

    @Override
    public Table copy() {
        // copy gives an empty table carrying only the title; deepCopy below also copies the
        // columns.
        Table t = new Table();
        t.setTitle(getTitle());
        return t;
    }
    
    public Table deepCopy() {
        // The new table gets matching columns and rows first, so each copyTo has a column of the
        // right size to write into.
        Table t = new Table(getColumnCount(), getRowCount());
        t.setTitle(getTitle());
        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).copyTo(t.getColumn(i));
        }
        return t;
    }
    
    @Override
    public Component2 copyComponent() {
        return copy();
    }
}
