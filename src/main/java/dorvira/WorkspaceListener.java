package dorvira;

/**
 * Told of the changes of a project's items (RootFolder.addWorkspaceListener).
 */
public interface WorkspaceListener {
    void componentChanged(Component2 comp);

    void componentsAdded(ComponentChange cue);

    void componentsRemoved(ComponentChange cue);

    void componentsModified(ComponentChange cue);

    void structureChanged(StructureChange change);
}
