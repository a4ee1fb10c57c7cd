package dorvira;

import java.util.ArrayList;

/**
 * An ordered list of model nodes.
 */
public class ItemList extends ArrayList {
}
