/*
 * Turns a user's pick in the dialog's axes list into the figure's selected axes.
 */
package dorvira;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles axes selection in the Axes list.
 */
class AxesSelectionListener
    implements ListSelectionListener
{
    final Figure figure;
    final PlotPropertiesDialog owner;

    AxesSelectionListener(PlotPropertiesDialog plotPropertiesDialog, Figure figure)
    {
        owner = plotPropertiesDialog;
        this.figure = figure;
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        // Events raised while the dialog rewrites the list itself are skipped, so a refresh does
        // not clear curve selections.
        if (!owner.updatingAxesList)
        {
            owner.selectedAxesIndex = owner.axesList.getSelectedIndex();
            // An index of -1 means the list has no selection, and nothing changes.
            if (owner.selectedAxesIndex >= 0)
            {
                owner.deselectAllCurves();
                figure.selectAxes(owner.selectedAxesIndex);
            }
        }
    }
}
