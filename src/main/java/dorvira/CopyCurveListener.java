/*
 * Retargets a menu action at the dialog's curve table and runs the standard Swing copy action on
 * it. The copy therefore goes through the table's transfer handler, not the menu item's.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.TransferHandler;

/**
 * Sends the Copy event to the curves table.
 */
class CopyCurveListener
    implements ActionListener
{
    final PlotPropertiesDialog owner;

    CopyCurveListener(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TransferHandler.getCopyAction().actionPerformed(
            new ActionEvent(owner.curveTable, 0, "copy"));
    }
}
