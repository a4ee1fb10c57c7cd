package dorvira;

import java.util.List;

/**
 * A node of the saved project tree; Item implements it.
 */
public interface Node {
    List getChildren();
}
