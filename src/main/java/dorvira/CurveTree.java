/*
 * Shows the project's folders, tables and fit plots as a Swing tree. The tree is built from the
 * root folder and rebuilt whenever the workspace reports items added, removed or restructured;
 * other changes only repaint it. init registers the tree as a workspace listener and cleanup
 * removes it, so the two come in pairs. Its selection is the source that the transfer handler
 * copies into axes.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of all data and fit curves of a project: folders, tables (plotted through
 * ComponentPasteDialog) and fit plots with their data and fit curves. Its selection is handed to
 * axes through its ComponentTransferHandler. Mode 1 allows dragging.
 */
public class CurveTree extends JTree implements ComponentSelection, WorkspaceListener {
    final Environment env;

    public CurveTree(Environment env, int mode) {
        super(new DefaultTreeModel(null));
        this.env = env;
        setTransferHandler(new ComponentTransferHandler(env, this));
        // Mode 1 limits the transfer handler's source actions to copy.
        if (mode == 1) ((ComponentTransferHandler) getTransferHandler()).setSourceActions(TransferHandler.COPY);
    }

    /** Fills the tree and follows the project. */
    public void init() {
        ((DefaultTreeModel) getModel()).setRoot(build(env.getRootFolder()));
        // getRowCount is read on each pass, so rows revealed by expanding a node are expanded in
        // turn, and the whole tree opens.
        for (int i = 0; i < getRowCount(); i++) expandRow(i);
        env.getRootFolder().addWorkspaceListener(this);
    }

    public void cleanup() {
        env.getRootFolder().removeWorkspaceListener(this);
    }

    private DefaultMutableTreeNode build(Item item) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        if (item instanceof ContainerComponent) {
            for (Object child : item.getChildren()) {
                // Tables become leaves; children of any other kind are left out.
                if (child instanceof ContainerComponent || child instanceof Table || child instanceof FitPlot)
                    node.add(build((Item) child));
            }
        } else if (item instanceof FitPlot) {
            FitPlot plot = (FitPlot) item;
            // A fit plot lists its own data curve first, then its fit curves.
            node.add(new DefaultMutableTreeNode(plot.getDataCurve()));
            for (Object curve : plot.getCurves()) node.add(new DefaultMutableTreeNode(curve));
        }
        return node;
    }

    @Override
    public List getSelected() {
        List list = new ArrayList();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath p : paths) {
                Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
                // Folders and fit plots only group other nodes and are never handed on; tables and
                // curves are.
                if (!(o instanceof ContainerComponent) && !(o instanceof FitPlot)) list.add(o);
            }
        }
        return list;
    }

    /** Nothing is pasted into this tree. */
    @Override
    public List getHandles() {
        return new ArrayList();
    }

    @Override
    public ComponentHandle handleAt(TransferHandler.DropLocation location) {
        // Any drop location maps to the root folder with index -1.
        return new ComponentHandle(env.getRootFolder(), -1);
    }

    /**
     * Replacing the root loses the expansion, so every row is expanded again, as in init.
     */
    private void rebuild() {
        ((DefaultTreeModel) getModel()).setRoot(build(env.getRootFolder()));
        for (int i = 0; i < getRowCount(); i++) expandRow(i);
    }

    @Override
    public void componentChanged(Component2 comp) {
        repaint();
    }

    @Override
    public void componentsAdded(ComponentChange cue) {
        rebuild();
    }

    @Override
    public void componentsRemoved(ComponentChange cue) {
        rebuild();
    }

    @Override
    public void componentsModified(ComponentChange cue) {
        repaint();
    }

    @Override
    public void structureChanged(StructureChange change) {
        rebuild();
    }
}
