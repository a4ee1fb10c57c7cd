package dorvira;

import java.util.Collections;
import java.util.List;

/**
 * Inserts child items into a container: appended when first run; undo removes them again.
 */
public class ColumnCommand extends Command {

    private final Item parent;
    private final List children;
    private int index = -1;
    private boolean nested;

    public ColumnCommand(Item parent, Item child) {
        this(parent, -1, Collections.singletonList(child));
    }

    public ColumnCommand(Item parent, List children) {
        this(parent, -1, children);
    }

    /** index -1 appends. */
    public ColumnCommand(Item parent, int index, List children) {
        super(parent);
        this.parent = parent;
        this.index = index;
        this.children = new java.util.ArrayList(children);
        description = "Adding Items";
    }

    /** A nested one is never recorded in the history on its own. */
    public ColumnCommand(Item parent, int index, List children, boolean nested) {
        this(parent, index, children);
        this.nested = nested;
    }

    public Table getTable() {
        return (Table) parent;
    }

    /** Run directly, the command is recorded in the history. */
    @Override
    protected void execute() {
        if (!nested && record()) return;
        if (index < 0) index = parent.getChildCount();
        parent.insertColumnsQuiet(index, children);
    }

    @Override
    protected void undo() {
        parent.removeColumnsQuiet(index, children.size());
    }
}
