package dorvira;

/**
 * Passes a change of a colour map's grid table on to a DataChangeListener; equal for the same
 * listener, so it can be removed again.
 */
class GridListener implements ChangeListener3 {
    final DataSet2 data;
    final DataChangeListener listener;

    GridListener(DataSet2 data, DataChangeListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void notifyChanged() {
        listener.dataChanged(new PlotEvent2(data));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GridListener && ((GridListener) o).listener == listener;
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}
