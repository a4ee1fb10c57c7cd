/*
 * Adapts container events from a project root into WorkspaceListener calls. Insertions and
 * removals become a ComponentChange carrying the children and whether the history is undoing or
 * redoing. Structural changes become a StructureChange of the source, and other events become
 * componentChanged of the source.
 */
package dorvira;

/**
 * Turns the child events reaching the project's root into a WorkspaceListener's calls.
 */
class WorkspaceAdapter extends ContainerAdapter {
    final RootFolder root;
    final WorkspaceListener listener;

    WorkspaceAdapter(RootFolder root, WorkspaceListener listener) {
        this.root = root;
        this.listener = listener;
    }

    /**
     * Read at the moment each event arrives, so every change records whether an undo or redo
     * caused it.
     */
    private boolean isUndoRedo() {
        return root.getEnvironment().getHistory().isUndoRedo();
    }

    @Override
    public void onInserted(ContainerEvent e) {
        listener.componentsAdded(new ComponentChange(e.getChildren(), isUndoRedo()));
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        listener.componentsRemoved(new ComponentChange(e.getChildren(), isUndoRedo()));
    }

    @Override
    public void onChanged(ContainerEvent e) {
        listener.structureChanged(new StructureChange(e.getSource()));
    }

    @Override
    public void onOther(OtherEvent e) {
        listener.componentChanged(e.getSource());
    }

    /**
     * Equality and hash follow the wrapped listener's identity, so two adapters around the same
     * listener count as equal in collections.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof WorkspaceAdapter && ((WorkspaceAdapter) o).listener == listener;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener);
    }
}
