package dorvira;

/**
 * Told when columns of a table are added, removed or reordered.
 */
public interface TableListener {
    void curveChanged(Curve curve);
    void columnsAdded(ColumnEvent event);
    void columnsRemoved(ColumnEvent event);
    void columnsChanged(ColumnEvent event);
    void rowsChanged(RowEvent event);
}
