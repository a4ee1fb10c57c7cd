package dorvira;

import java.util.List;

import javax.swing.TransferHandler;

/**
 * The selected items of a view and where items handed to it go (ComponentHandles).
 */
public interface ComponentSelection {
    List getSelected();

    /** Where a paste goes: one handle per selected place. */
    List getHandles();

    ComponentHandle handleAt(TransferHandler.DropLocation location);
}
