package dorvira;

import java.util.ArrayList;

/**
 * A list in order of adding that holds each item once.
 */
public class OrderedComponents extends ArrayList {
    @Override
    public boolean add(Object o) {
        return !contains(o) && super.add(o);
    }
}
