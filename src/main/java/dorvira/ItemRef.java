package dorvira;

import java.util.Collections;

/**
 * A change of the children's order in an item, fired as onChanged. Subclasses say how they moved.
 */
public class ItemRef extends ContainerEvent {
    public ItemRef(Item item) {
        super(item, Collections.EMPTY_LIST, new int[0]);
    }

    /** Position i moves to getPermutation()[i]. */
    public int[] getPermutation() {
        return getIndices();
    }
}
