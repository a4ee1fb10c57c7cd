/*
 * Shows the workspace's root folder as a Swing tree whose nodes hold items as user objects. reload
 * rebuilds the nodes from scratch whenever the workspace reports added, removed or restructured
 * items, while other changes only repaint. Expanded folders and the selection survive a rebuild
 * because they are saved as items and found again by identity among the new nodes. Renames typed
 * into the tree run through the environment's history as undoable commands. Selections and drop
 * locations become component handles naming the folder or plot that takes pasted or dropped items,
 * with the root folder as the fallback.
 */
package dorvira;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of a project's folders and items. The browser's tree (mode 1) edits names and moves,
 * cuts, copies and pastes items (ComponentTransferHandler); mode 0 only shows and selects.
 */
public class ProjectTree extends JTree implements WorkspaceListener, ComponentSelection {
    final Environment env;
    /**
     * Null shows every item; otherwise it is tested on each child while the nodes are built.
     */
    private ComponentFilter filter;

    /**
     * Mode 1 makes the editable browser tree.
     */
    public ProjectTree(Environment env) {
        this(env, 1);
    }

    public ProjectTree(Environment env, int mode) {
        this.env = env;
        setModel(new DefaultTreeModel(null) {
            @Override
            public void valueForPathChanged(TreePath path, Object value) {
                // Trimmed, so typing "  Data " renames to "Data" and a blank entry becomes empty.
                String name = value.toString().trim();
                Item item = (Item) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                // Read before the command runs so undo can put it back.
                String old = item.getName();
                // A rename is one step of the history
                Command rename = new Command(item) {
                    protected void execute() {
                        item.setName(name);
                    }

                    protected void undo() {
                        item.setName(old);
                    }
                };
                rename.setDescription("Rename");
                // An empty name is not applied and the item keeps its name.
                if (name.length() > 0) env.getHistory().execute(rename);
                // Runs in every case so the cell shows the item's actual name once editing ends.
                nodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
            }
        });
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object item = ((DefaultMutableTreeNode) value).getUserObject();
                // Folders keep the default renderer's icon; every other item is cast to
                // ComponentLink and gets its kind's icon.
                if (!(item instanceof ContainerComponent)) setIcon(iconFor((ComponentLink) item));
                return this;
            }
        });
        // Any mode other than 1 leaves the tree read-only, without drag and drop.
        if (mode == 1) {
            setEditable(true);
            setDragEnabled(true);
            setDropMode(DropMode.ON_OR_INSERT);
            setTransferHandler(new ComponentTransferHandler(env, this));
        }
        // Builds the nodes, then subscribes so later workspace changes rebuild them.
        reload();
        env.getRootFolder().addWorkspaceListener(this);
    }

    /**
     * Table is tested before Figure; anything else gets the generic item icon.
     */
    public static Icon iconFor(ComponentLink item) {
        if (item instanceof Table) return R.TABLE_ICON;
        if (item instanceof Figure) return R.FIGURE_ICON;
        return R.ITEM_ICON;
    }

    public void setFilter(ComponentFilter filter) {
        this.filter = filter;
        // Rebuilds at once so the new filter takes effect.
        reload();
    }

    /** Builds the nodes again, keeping the expanded folders and the selection. */
    void reload() {
        // Saved as items rather than nodes, since the rebuild replaces every node.
        List expanded = new ArrayList();
        DefaultMutableTreeNode old = (DefaultMutableTreeNode) getModel().getRoot();
        if (old != null) {
            // getExpandedDescendants returns null when the root is not expanded, hence the null
            // check.
            for (Enumeration e = getExpandedDescendants(new TreePath(old)); e != null && e.hasMoreElements();)
                expanded.add(((DefaultMutableTreeNode) ((TreePath) e.nextElement()).getLastPathComponent()).getUserObject());
        }
        List selected = getSelectedComponents();
        ((DefaultTreeModel) getModel()).setRoot(build(env.getRootFolder()));
        // The root is expanded every time, so top-level items are always shown.
        expandPath(new TreePath(getModel().getRoot()));
        for (Object item : expanded) {
            TreePath p = pathOf((Item) item);
            // Items no longer in the tree, removed or filtered out, give null and are skipped.
            if (p != null) expandPath(p);
        }
        for (Object item : selected) {
            TreePath p = pathOf((Item) item);
            if (p != null) addSelectionPath(p);
        }
    }

    private DefaultMutableTreeNode build(Item item) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        if (item instanceof ContainerComponent) {
            // Only containers are descended; the root itself is never filtered, and a rejected
            // child drops its whole subtree.
            for (Object child : item.getChildren()) {
                if (filter == null || filter.accept((Component2) child)) node.add(build((Item) child));
            }
        }
        return node;
    }

    private TreePath pathOf(Item item) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        // Linear depth-first scan comparing by identity; returns the first node holding the item,
        // or null.
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() == item) return new TreePath(n.getPath());
        }
        return null;
    }

    public List getSelectedComponents() {
        List list = new ArrayList();
        // Null when nothing is selected.
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath p : paths) list.add(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
        }
        return list;
    }

    public List getSelectedItems() {
        return getSelectedComponents();
    }

    public Component2 getSelectedComponent() {
        List list = getSelectedComponents();
        // The first selection path's item, or null with no selection.
        return list.isEmpty() ? null : (Component2) list.get(0);
    }

    /** The item under p, or null. */
    public Component2 getItemAt(Point p) {
        TreePath path = getPathForLocation(p.x, p.y);
        // Null when the point lies on no row.
        return path == null ? null : (Component2) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    public void selectComponent(Component2 item) {
        TreePath p = pathOf((Item) item);
        // Does nothing when the item has no node, for example when it is filtered out.
        if (p != null) {
            setSelectionPath(p);
            scrollPathToVisible(p);
        }
    }

    public void revealNewComponent(Component2 item) {
        // Rebuilds first so a just-added item has a node to select.
        reload();
        selectComponent(item);
    }

    public void setAllCollapsed(boolean collapsed) {
        // Collapses from the last row upward so the indices of rows not yet visited stay valid;
        // row 0, the root, stays open.
        for (int i = getRowCount() - 1; i > 0; i--) {
            if (collapsed) collapseRow(i);
        }
        if (!collapsed) {
            // getRowCount is read on every pass, so rows revealed by an expansion are visited too
            // and the whole tree opens.
            for (int i = 0; i < getRowCount(); i++) expandRow(i);
        }
    }

    /** True while the clipboard holds items. */
    public boolean canPasteInto(ContainerComponent folder) {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        return clip.isDataFlavorAvailable(ClipboardTransferable.localFlavor);
    }

    /** Lets go of items cut or copied to the clipboard. */
    public void clearClipboard() {
        // Replaces the clipboard contents only when they hold items, so other clipboard data is
        // left alone.
        if (canPasteInto(null)) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
    }

    //- ComponentSelection ----------------------------------------------------

    @Override
    public List getSelected() {
        return getSelectedComponents();
    }

    /** A folder takes pasted items; a plot takes them as curves; any other item's folder takes them. */
    private ComponentHandle handleFor(Item item, int index) {
        // Folders and plots take the given index; any other item hands over its own container with
        // index -1.
        if (item instanceof ContainerComponent || item instanceof PlotBase) return new ComponentHandle(item, index);
        return new ComponentHandle(item.getContainer(), -1);
    }

    @Override
    public List getHandles() {
        List list = new ArrayList();
        for (Object item : getSelectedComponents()) list.add(handleFor((Item) item, -1));
        // With nothing selected, the root folder is the target.
        if (list.isEmpty()) list.add(new ComponentHandle(env.getRootFolder(), -1));
        return list;
    }

    @Override
    public ComponentHandle handleAt(TransferHandler.DropLocation location) {
        JTree.DropLocation at = (JTree.DropLocation) location;
        // A drop outside every node targets the root folder.
        if (at.getPath() == null) return new ComponentHandle(env.getRootFolder(), -1);
        // getChildIndex is -1 for a drop onto a node and the insert position for a drop between
        // its children.
        return handleFor((Item) ((DefaultMutableTreeNode) at.getPath().getLastPathComponent()).getUserObject(), at.getChildIndex());
    }

    //- WorkspaceListener -----------------------------------------------------

    @Override
    public void componentChanged(Component2 comp) {
        // The set of nodes is unchanged, so a repaint is enough to redraw the labels.
        repaint();
    }

    @Override
    public void componentsAdded(ComponentChange cue) {
        // Nodes must be added, so the tree is rebuilt.
        reload();
    }

    @Override
    public void componentsRemoved(ComponentChange cue) {
        reload();
    }

    @Override
    public void componentsModified(ComponentChange cue) {
        repaint();
    }

    @Override
    public void structureChanged(StructureChange change) {
        reload();
    }
}
