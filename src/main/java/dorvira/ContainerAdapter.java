package dorvira;

/**
 * Empty ContainerListener, for listeners that want only some of the events.
 */
public class ContainerAdapter implements ContainerListener {
    @Override
    public void onComponentAdded(Component2 component) {}
    @Override
    public void onInserted(ContainerEvent e) {}
    @Override
    public void onRemoved(ContainerEvent e) {}
    @Override
    public void onChanged(ContainerEvent e) {}
    @Override
    public void onOther(OtherEvent e) {}
}
