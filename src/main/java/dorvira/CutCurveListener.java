/*
 * Retargets a menu action at the dialog's curve table and runs the standard Swing cut action on
 * it. The cut therefore goes through the table's transfer handler, not the menu item's.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.TransferHandler;

/**
 * Sends the Cut event to the curves table.
 */
class CutCurveListener
    implements ActionListener
{
    final PlotPropertiesDialog owner;

    CutCurveListener(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TransferHandler.getCutAction().actionPerformed(
            new ActionEvent(owner.curveTable, 0, "cut"));
    }
}
