package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An item of the project model: a folder, table, column, figure and so on. Its structural children
 * are held strongly and in order; ModelNode's weak children stay the item's dependents.
 */
public abstract class Item extends ModelNode implements Curve, Node, PlotElement {

    private String title;
    Item container;
    private final List items = new ArrayList();
    /** ContainerListeners and TableListeners, told in the order they were added. */
    private final List listeners = new ArrayList();

    public Item(String title) {
        this.title = title;
    }

    @Override
    public Item getParent() {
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

    /** The item that holds this one, or null. */
    public Item getContainer() {
        return container;
    }

    public boolean isDeletable() {
        return true;
    }

    /** An item that stands for a child of another item (getLinkSource, getLinkIndex); none here. */
    public boolean isLinked() {
        return false;
    }

    public Item getLinkSource() {
        return null;
    }

    public int getLinkIndex() {
        return -1;
    }

    /** Called on a new copy before ItemCloner adds the copies of getComponents. */
    public void prepareCopy() {
    }

    /** The parts that copy() does not carry and a deep copy adds: here the children. */
    public List getComponents() {
        return getChildren();
    }

    /** Adds a copied part; here as the last child. */
    public void addComponent(Curve component) {
        addChild((Item) component);
    }

    /** Where a pasted curve goes into this item; null when it takes none. */
    public ComponentHandle createHandle(Curve curve) {
        return null;
    }

    /** This item, then its descendants, depth first. */
    @Override
    public Iterator treeIterator() {
        List list = new ArrayList();
        list.add(this);
        for (Object child : items) {
            for (Iterator i = ((Item) child).treeIterator(); i.hasNext();) list.add(i.next());
        }
        return list.iterator();
    }

    public <T extends Component2> T copyComponent() {
        return (T) copy();
    }

    //- As the project browser and the transfer see it ------------------------

    /** The project item this one is part of: the item right under a folder (a folder is its own). */
    public Item getOwnerItem() {
        Item item = this;
        while (item.container != null && !(item.container instanceof ContainerComponent)) item = item.container;
        return item;
    }

    /** The items outside this one that depend on it or on its parts. */
    public List getUsers() {
        List users = new ArrayList();
        for (Iterator i = treeIterator(); i.hasNext();) {
            for (Iterator d = ((Item) i.next()).getDependents(); d.hasNext();) {
                Item user = ((ModelNode) d.next()).getEnclosingItem();
                if (user != null && !users.contains(user) && !DeletionPlanner.hasAncestorIn(user, Collections.singletonList(this))
                    && user != this) users.add(user);
            }
        }
        return users;
    }

    /** What the item links to: the nodes its parts depend on. */
    public List getLinks() {
        List links = new ArrayList();
        for (Object child : items) links.addAll(((Item) child).getLinks());
        return links;
    }

    public ComponentLink resolve() {
        return this;
    }

    /** In a project. */
    public boolean isAttached() {
        return getRootProject() != null;
    }

    public boolean isAlive() {
        return isAttached();
    }

    public boolean isCopyable() {
        return isDeletable();
    }

    /** Where moved items go in: at the end. */
    public int getInsertPosition() {
        return getChildCount();
    }

    public void setChild(int index, Item child) {
        removeColumnsQuiet(index, 1);
        insertColumnsQuiet(index, Collections.singletonList(child));
    }

    /** Tells l of the children added to and removed from this item and of its renames. */
    public void addListener(FigureListener l) {
        listeners.add(new FigureListenerAdapter(this, l));
    }

    public void removeListener(FigureListener l) {
        listeners.remove(new FigureListenerAdapter(this, l));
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
        // A listener that throws rejects the insert: the children are taken out again.
        try {
            fire(new ContainerEvent(this, new ArrayList(children), indices), true);
        }
        catch (RuntimeException ex) {
            items.subList(index, index + children.size()).clear();
            for (Object child : children) ((Item) child).container = null;
            throw ex;
        }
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
        // The container's listeners are told too, so a plot hears of curves put into its axes.
        if (container != null) container.fire(e, inserted);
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
