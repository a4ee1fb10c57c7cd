package dorvira;

import java.util.List;

import javax.swing.TransferHandler;

/**
 * The selected items of a view and where items handed to it go (ComponentHandles). Each method
 * has a second name (getSelectedComponents, getParentHandles, getDropHandle); a view overrides
 * one of each pair.
 */
public interface ComponentSelection {
    default List getSelected() {
        return getSelectedComponents();
    }

    /** Where a paste goes: one handle per selected place. */
    default List getHandles() {
        return getParentHandles();
    }

    default ComponentHandle handleAt(TransferHandler.DropLocation location) {
        return getDropHandle(location);
    }

    default List getSelectedComponents() {
        return getSelected();
    }

    default List getParentHandles() {
        return getHandles();
    }

    default ComponentHandle getDropHandle(TransferHandler.DropLocation location) {
        return handleAt(location);
    }
}
