/*
 * Passes the plot's mouse clicks, presses and releases to its handler and pans the view on drag. A
 * press records the point and the view origin. A drag moves the origin by the mouse offset once
 * the view is zoomed past scale 1, and marks a drag so the following release and click are
 * consumed.
 */
package dorvira;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanMouseListener extends MouseAdapter {
    private Point pressPoint = null;
    private Point viewOrigin = null;

    private boolean dragging = false;

    final ExportTool plot;

    PanMouseListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (dragging) {
            e.consume();
        } // Если отпущено после перемещения

        // An Alt-click only sets altPressed and refreshes the plot, without going to handleMouse.
        // AltKeyListener clears the flag on key release.
        if (e.isAltDown()) {
            plot.altPressed = true;
            plot.refreshPlot();
            e.consume();
        } else {
            plot.handleMouse(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            e.consume();
            dragging = false;
            // The release that ends a drag goes to the graph as well as to handleMouse below.
            plot.graph.forwardMouse(e);
        }

        plot.handleMouse(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressPoint = e.getPoint();
        // The origin at press time is the base for every drag offset until the next press.
        viewOrigin = plot.graph.getOrigin();
        dragging = false;
        plot.handleMouse(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag with no recorded press, or one consumed by another listener, is ignored.
        if (e.isConsumed() || pressPoint == null) {
            return;
        }

        int mode = plot.graph.getEditMode();

        // Перетаскиваем инструментом «рука» или правой кнопкой мыши (кроме Mac)
        if (!(mode == 3 ||
            !OsUtil.isMac() && (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) > 0)) {
            return;
        }

        // The view pans only when zoomed in. The origin moves against the mouse: origin (100, 50),
        // press (10, 10) and mouse (30, 15) give (80, 45).
        if (plot.graph.getScale() > 1) {
            Point point = e.getPoint();
            Point offset = new Point(viewOrigin.x, viewOrigin.y);

            offset.x -= point.x - pressPoint.x;
            offset.y -= point.y - pressPoint.y;
            dragging = true;
            plot.graph.setCursor(R.dragCursor);
            plot.graph.setOrigin(offset);
            plot.updateLayout();
            plot.graph.repaintIfNeeded();
        }
    }
}
