/*
 * Handles the Add to Axes button by asking the dialog to paste the tree's selected curves into the
 * current axes.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasteCurveListener
    implements ActionListener
{
    final PlotPropertiesDialog owner;

    PasteCurveListener(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.pasteCurves();
    }
}
