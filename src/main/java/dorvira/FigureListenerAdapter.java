package dorvira;

/**
 * Passes the child and title changes of one item (not those of its descendants) to a
 * FigureListener. Equal when for the same item and listener, so it can be removed again.
 */
class FigureListenerAdapter extends ContainerAdapter {
    final Item item;
    final FigureListener listener;

    FigureListenerAdapter(Item item, FigureListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void onInserted(ContainerEvent e) {
        if (e.getSource() == item) listener.onItemsAdded(new ItemsEvent(item, e.getChildren()));
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        if (e.getSource() == item) listener.onItemsRemoved(new ItemsEvent(item, e.getChildren()));
    }

    @Override
    public void onOther(OtherEvent e) {
        if (e.getSource() == item) listener.onPropertyChanged(new PropertyEvent(item, "Name"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FigureListenerAdapter && ((FigureListenerAdapter) o).item == item
            && ((FigureListenerAdapter) o).listener == listener;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener);
    }
}
