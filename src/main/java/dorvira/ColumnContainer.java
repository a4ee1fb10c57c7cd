package dorvira;

/**
 * Holds columns and is told of their changes.
 */
public interface ColumnContainer {
    void onColumnChanged(Column c);
    void onColumnInserted(int index, Column column);
    void onColumnAdded(Column column);
    void onColumnRemoved(Column column);
}
