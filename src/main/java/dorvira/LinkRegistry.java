package dorvira;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which copy in a project was pasted from which item of a project.
 */
public class LinkRegistry {
    private static final Map copies = new WeakHashMap();

    public static void register(RootFolder sourceRoot, Curve original, RootFolder targetRoot, Curve copy) {
        copies.put(copy, original);
    }
}
