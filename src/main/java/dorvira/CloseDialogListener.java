/*
 * Disposes the owning PlotPropertiesDialog on any action event it is registered for.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog.
 */
class CloseDialogListener implements ActionListener {
    final PlotPropertiesDialog owner;

    CloseDialogListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
