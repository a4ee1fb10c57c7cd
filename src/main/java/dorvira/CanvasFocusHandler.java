package dorvira;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Tells a plot canvas's listeners when it gains the focus, and redraws its selection.
 */
class CanvasFocusHandler implements FocusListener {
    final PlotCanvas canvas;

    CanvasFocusHandler(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void focusGained(FocusEvent e) {
        canvas.fireFocus();
        canvas.repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        canvas.repaint();
    }
}
