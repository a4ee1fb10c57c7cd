package dorvira;

/**
 * A named property of an item changed ("Name" for a new title).
 */
public class PropertyEvent {
    private final Item source;
    private final String propertyName;

    public PropertyEvent(Item source, String propertyName) {
        this.source = source;
        this.propertyName = propertyName;
    }

    public Item getSource() {
        return source;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
