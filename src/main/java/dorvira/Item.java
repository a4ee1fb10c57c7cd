package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An item of the project model: a folder, table, column, figure and so on. Its structural children
 * are held strongly and in order; ModelNode's weak children stay the item's dependents.
 */
public abstract class Item extends ModelNode implements Curve, Node {

    private String title;
    private Item container;
    private final List items = new ArrayList();
    /** ContainerListeners and TableListeners, told in the order they were added. */
    private final List listeners = new ArrayList();

    public Item(String title) {
        this.title = title;
    }

    @Override
    public ModelNode getParent() {
        return container;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        OtherEvent e = new OtherEvent(this);
        for (Object l : new ArrayList(listeners)) {
            if (l instanceof ContainerListener) ((ContainerListener) l).onOther(e);
        }
    }

    @Override
    public String getName() {
        return title;
    }

    public void setName(String name) {
        setTitle(name);
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The environment of the project the item is in, or null outside a project. */
    public Environment getEnvironment() {
        RootFolder root = getRootProject();
        return root == null ? null : root.getEnvironment();
    }

    /** The live dependents, ModelNode's weak children. */
    public Iterator getDependents() {
        return super.getChildren().iterator();
    }

    public abstract Item copy();

    public <T extends Component2> T copyComponent() {
        return (T) copy();
    }

    //- Children ---------------------------------------------------------------

    /** A new list of the structural children, in order. */
    @Override
    public List getChildren() {
        return new ArrayList(items);
    }

    public Item getChild(int index) {
        return (Item) items.get(index);
    }

    public int getChildCount() {
        return items.size();
    }

    public void addChild(Item child) {
        insertColumnsQuiet(items.size(), Collections.singletonList(child));
    }

    public void removeChild(int index) {
        removeColumnsQuiet(index, 1);
    }

    /** Replaces all children. */
    public void setChildren(List children) {
        removeColumnsQuiet(0, items.size());
        setColumns(children);
    }

    /** Appends the children. */
    public void setColumns(List children) {
        insertColumnsQuiet(items.size(), children);
    }

    /**
     * Inserts the children at index, then fires onInserted and columnsAdded. Quiet only in that
     * a table's ChangeListener3s are not told.
     */
    public void insertColumnsQuiet(int index, List children) {
        if (children.isEmpty()) return;
        items.addAll(index, children);
        int[] indices = new int[children.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = index + i;
            ((Item) children.get(i)).container = this;
        }
        fire(new ContainerEvent(this, new ArrayList(children), indices), true);
    }

    /** Removes count children from index, then fires onRemoved and columnsRemoved. */
    public void removeColumnsQuiet(int index, int count) {
        if (count <= 0) return;
        List sub = items.subList(index, index + count);
        List removed = new ArrayList(sub);
        sub.clear();
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = index + i;
            Item child = (Item) removed.get(i);
            if (child.container == this) child.container = null;
        }
        fire(new ContainerEvent(this, removed, indices), false);
    }

    private void fire(ContainerEvent e, boolean inserted) {
        ColumnEvent ce = new ColumnEvent(e.getIndices());
        for (Object l : new ArrayList(listeners)) {
            if (l instanceof ContainerListener) {
                if (inserted) ((ContainerListener) l).onInserted(e);
                else ((ContainerListener) l).onRemoved(e);
            }
            else if (inserted) ((TableListener) l).columnsAdded(ce);
            else ((TableListener) l).columnsRemoved(ce);
        }
    }

    //- Listeners --------------------------------------------------------------

    public void addListener(ContainerListener l) {
        listeners.add(l);
    }

    public void removeListener(ContainerListener l) {
        listeners.remove(l);
    }

    public void addListener(TableListener l) {
        listeners.add(l);
    }

    public void removeListener(TableListener l) {
        listeners.remove(l);
    }
}
