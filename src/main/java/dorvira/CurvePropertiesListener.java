/*
 * Hands any action it hears, such as a button press, to the owning properties dialog, which then
 * edits the selected curve.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Selects the selected curve for its properties.
 */
class CurvePropertiesListener implements ActionListener {
    final PlotPropertiesDialog owner;

    CurvePropertiesListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.editSelectedCurve();
    }
}
