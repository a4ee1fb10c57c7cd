package dorvira;

/**
 * Told of changes of a figure and of its parts (see Item.addListener and Figure.addFigureListener).
 */
public interface FigureListener {
    void onFigureChanged(Curve figure);

    void onItemsAdded(ItemsEvent e);

    void onItemsRemoved(ItemsEvent e);

    void onStructureChanged(ItemsEvent e);

    void onPropertyChanged(PropertyEvent e);
}
