/*
 * Ties caret blinking to keyboard focus. Gaining focus shows the caret and starts the blink timer;
 * losing it stops the timer and hides the caret.
 */
package dorvira;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

//---------------------------------------------------------------------------
class FocusHandler implements FocusListener {
    final PlotController controller;
    final PlotPanel panel;

    // -----------------------------------------------
    FocusHandler(PlotPanel panel, PlotController controller)
    {
        this.panel = panel;
        this.controller = controller;
    }

    // -----------------------------------------------
    @Override
    public void focusGained(FocusEvent fe) {
        panel.caretVisible = true;
        panel.blinkTimer.start();
    }

    // -----------------------------------------------
    @Override
    public void focusLost(FocusEvent fe) {
        panel.blinkTimer.stop();
        panel.caretVisible = false;
        // Repaints so the hidden caret disappears at once, since the stopped timer will not redraw
        // it.
        panel.repaint();
    }
}
