/*
 * Hands a button press to the plot properties dialog's deleteCurves, which does the removing; the
 * event itself is not read.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected curves from the axes.
 */
class RemoveCurvesListener implements ActionListener {
    final PlotPropertiesDialog owner;

    RemoveCurvesListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.deleteCurves();
    }
}
