package dorvira;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Redraws a plot canvas's page at its new size.
 */
class ResizeHandler extends ComponentAdapter {
    final PlotCanvas canvas;

    ResizeHandler(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        canvas.repaintIfNeeded();
    }
}
