/*
 * Forwards any action event to the owning properties dialog's deleteCurves; the event itself is
 * not read.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the selected curves.
 */
class DeleteItemListener implements ActionListener {
    final PlotPropertiesDialog owner;

    DeleteItemListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.deleteCurves();
    }
}
