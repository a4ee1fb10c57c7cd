/*
 * Runs Swing's shared paste action on the dialog's curve table, so that table's TransferHandler
 * performs the paste.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pastes curves into the axes through the curve table.
 */
class PasteMenuItemListener implements ActionListener {
    final PlotPropertiesDialog owner;

    PasteMenuItemListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The shared paste action pastes into the event's source, so a new event with curveTable
        // as its source aims it at the table.
        javax.swing.TransferHandler.getPasteAction().actionPerformed(new ActionEvent(owner.curveTable, 0, "paste"));
    }
}
