package dorvira;

import java.util.List;

import javax.swing.JComponent;

/**
 * The items of a cut, copy or drag within the program: the items themselves.
 */
public class TransferData {
    private final JComponent source;
    protected final List originals;
    private final RootFolder sourceProject;
    private boolean deletedFromSource;

    public TransferData(JComponent source, List components) {
        this.source = source;
        this.originals = new java.util.ArrayList(components);
        this.sourceProject = components.isEmpty() ? null : ((Item) components.get(0)).getRootProject();
    }

    /** The items to paste. */
    public List getComponents() {
        return originals;
    }

    public List getOriginalComponents() {
        return originals;
    }

    /** The original of an item of getComponents or of a part of one. */
    public Item getOriginalComponentFor(Curve component) {
        return (Item) component;
    }

    public RootFolder getSourceProject() {
        return sourceProject;
    }

    public JComponent getSourceUIComponent() {
        return source;
    }

    public boolean isDeletedFromSource() {
        return deletedFromSource;
    }

    public void setDeletedFromSource(boolean deleted) {
        deletedFromSource = deleted;
    }
}
