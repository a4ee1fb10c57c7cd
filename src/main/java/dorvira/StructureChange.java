package dorvira;

/**
 * The children of an item were put in another order.
 */
public class StructureChange {
    private final Item parent;

    public StructureChange(Item parent) {
        this.parent = parent;
    }

    public Item getParent() {
        return parent;
    }
}
