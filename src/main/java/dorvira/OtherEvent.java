package dorvira;

/**
 * Any other change of an item than of its child list, such as a new title.
 */
public class OtherEvent {
    private final Item source;

    public OtherEvent(Item source) {
        this.source = source;
    }

    public Item getSource() {
        return source;
    }
}
