package dorvira;

import java.util.List;

/**
 * Something the "Used in" menu lists: it has a name and the items that use it.
 */
public interface ComponentLink {
    String getName();

    List getUsers();

    /** What the link stands for in the menu. */
    ComponentLink resolve();
}
