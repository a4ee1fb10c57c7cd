package dorvira;

/**
 * The indices (ascending) of the columns added, removed or moved.
 */
public class ColumnEvent {
    private final int[] indices;

    public ColumnEvent(int[] indices) {
        this.indices = indices;
    }

    public int[] getIndices() {
        return indices;
    }
}
