package dorvira;

import java.util.Collection;

/**
 * Sizes the data commands keep for undo, so the history can bound the memory it holds.
 */
public final class UndoStore {

    static final UndoStore STORE = new UndoStore();

    /** About the bytes o holds: arrays by their elements, collections by their references. */
    public long keep(Object o) {
        if (o instanceof double[]) return 8L * ((double[]) o).length;
        if (o instanceof int[]) return 4L * ((int[]) o).length;
        if (o instanceof char[]) return 2L * ((char[]) o).length;
        if (o instanceof Object[]) return 8L * ((Object[]) o).length;
        if (o instanceof Collection) return 8L * ((Collection) o).size();
        return 16;
    }
}
