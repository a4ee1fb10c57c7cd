/*
 * Sends click, press and release on the curve table to the dialog's popup logic. Platforms differ
 * in which of these three reports the popup trigger; the dialog decides whether to act and
 * consumes the event.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CurveTablePopupAdapter
    extends MouseAdapter
{
    final PlotPropertiesDialog owner;

    CurveTablePopupAdapter(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        owner.showTablePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        owner.showTablePopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        owner.showTablePopup(e);
    }
}
