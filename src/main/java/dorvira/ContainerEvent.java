package dorvira;

import java.util.List;

/**
 * Children inserted into or removed from an item. The indices ascend: the new numbering on insert,
 * the old numbering on remove.
 */
public class ContainerEvent {
    private final Item source;
    private final List children;
    private final int[] indices;

    public ContainerEvent(Item source, List children, int[] indices) {
        this.source = source;
        this.children = children;
        this.indices = indices;
    }

    public Item getSource() {
        return source;
    }

    public List getChildren() {
        return children;
    }

    public int[] getIndices() {
        return indices;
    }
}
