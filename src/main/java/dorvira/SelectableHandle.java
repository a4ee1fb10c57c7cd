package dorvira;

/**
 * An item's editor whose curves can be selected by index.
 */
public interface SelectableHandle extends ElementHandle {
    void select(int index);

    void clear();
}
