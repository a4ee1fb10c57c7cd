package dorvira;

/**
 * Told after an item's child list has changed.
 */
public interface ContainerListener {
    void onComponentAdded(Component2 component);
    void onInserted(ContainerEvent e);
    void onRemoved(ContainerEvent e);
    void onChanged(ContainerEvent e);
    void onOther(OtherEvent e);
}
