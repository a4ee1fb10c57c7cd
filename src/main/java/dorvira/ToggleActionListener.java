/*
 * Each action inverts the panel's caret visibility and repaints, so repeated actions alternate the
 * caret between shown and hidden; the event's contents and the controller are unused.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//---------------------------------------------------------------------------
class ToggleActionListener implements ActionListener
{
    final PlotController controller;
    final PlotPanel panel;

    // -----------------------------------------------
    ToggleActionListener(PlotPanel panel, PlotController controller)
    {
        this.panel = panel;
        this.controller = controller;
    }

    // -----------------------------------------------
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        panel.caretVisible = !panel.caretVisible;
        panel.repaint();
    }
}
