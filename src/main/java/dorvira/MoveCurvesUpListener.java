package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the selected curves one row up in the curve table.
 */
class MoveCurvesUpListener
    implements ActionListener
{
    final PlotPropertiesDialog owner;

    MoveCurvesUpListener(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The dialog keeps the moved rows selected at their new positions.
        owner.moveCurvesUp();
    }
}
