/*
 * Relays an action event to the panel by committing its pending edit; the event itself is not
 * inspected.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//---------------------------------------------------------------------------
class ActionForwarder implements ActionListener {

    //---------------------------------------------------------------------------
    final PlotController controller;
    /**
     * Both references are stored, but only the panel is used when an action fires.
     */
    final PlotPanel panel;

    // -----------------------------------------------
    ActionForwarder(PlotPanel panel, PlotController controller)
    {
        this.panel = panel;
        this.controller = controller;
    }

    // -----------------------------------------------
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        panel.commitEdit();
    }
}
