package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one folder written together as a data set of the project file.
 */
class ItemGroup implements Node {

    private final ImportOptions container;
    private final List items = new ArrayList();

    ItemGroup(ImportOptions container) {
        this.container = container;
    }

    void add(Item item) {
        items.add(item);
    }

    ImportOptions getContainer() {
        return container;
    }

    @Override
    public List getChildren() {
        return items;
    }
}
