package dorvira;

import java.util.Iterator;
import java.util.List;

/**
 * An item of the model in its generic sense (the type copies and moves are handed as); Item
 * implements it.
 */
public interface Curve extends Component2 {
    Iterator treeIterator();

    Curve getParent();

    int getChildCount();

    Item getChild(int index);

    void setChild(int index, Item child);

    boolean isCopyable();

    boolean isAlive();

    /** Where this item takes the component in, or null. */
    ComponentHandle createHandle(Curve component);

    Iterator getDependents();

    List getLinks();

    RootFolder getRootProject();

    void addListener(FigureListener l);

    void removeListener(FigureListener l);
}
