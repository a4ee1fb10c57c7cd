package dorvira;

import java.util.List;

/**
 * Items added to or removed from a project; isUndoRedo tells a change made by undo or redo.
 */
public class ComponentChange {
    private final List affected;
    private final boolean undoRedo;

    public ComponentChange(List affected, boolean undoRedo) {
        this.affected = affected;
        this.undoRedo = undoRedo;
    }

    public List getAffectedComponents() {
        return affected;
    }

    public boolean isUndoRedo() {
        return undoRedo;
    }
}
