package dorvira;

import java.util.List;

/**
 * Items added to or removed from an item.
 */
public class ItemsEvent {
    private final Item source;
    private final List items;

    public ItemsEvent(Item source, List items) {
        this.source = source;
        this.items = items;
    }

    public Item getSource() {
        return source;
    }

    public List getItems() {
        return items;
    }
}
