package dorvira;

import java.util.Iterator;

/**
 * The project browser's name for an item of the model; Item implements it.
 */
public interface Component2 extends ComponentLink {
    Item getOwnerItem();

    Iterator treeIterator();

    boolean isAttached();

    int getInsertPosition();

    void setName(String name);

    /** Its structural children, in order. */
    java.util.List getChildren();
}
