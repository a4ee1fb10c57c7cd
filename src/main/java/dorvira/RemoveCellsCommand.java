package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Removes the children at the given ascending indices; undo puts them back. A nested one is never
 * recorded in the history on its own.
 */
public class RemoveCellsCommand extends Command {

    private final Item parent;
    private final int[] indices;
    private final boolean nested;
    private final List removed = new ArrayList();

    public RemoveCellsCommand(Item parent, int[] indices, boolean nested) {
        super(parent);
        this.parent = parent;
        this.indices = indices;
        this.nested = nested;
        description = "Deleting";
    }

    @Override
    protected void execute() {
        if (!nested && record()) return;
        removed.clear();
        for (int i = indices.length - 1; i >= 0; i--) {
            removed.add(0, parent.getChild(indices[i]));
            parent.removeChild(indices[i]);
        }
    }

    @Override
    protected void undo() {
        for (int i = 0; i < indices.length; i++) {
            parent.insertColumnsQuiet(indices[i], Collections.singletonList(removed.get(i)));
        }
    }
}
