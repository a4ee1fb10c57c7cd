package dorvira;

/**
 * Where items go into a container: at index, or appended when the index is negative.
 */
public class ComponentHandle {
    private final Curve component;
    private final int index;

    public ComponentHandle(Curve component) {
        this(component, -1);
    }

    public ComponentHandle(Curve component, int index) {
        this.component = component;
        this.index = index;
    }

    public Curve getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }
}
