/*
 * Handles wheel turns over a plot only when wheel zoom was enabled at construction. With Ctrl, or
 * Cmd on Mac, the view may zoom; otherwise, in scroll mode, a scroll bar moves.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class WheelZoomListener implements MouseWheelListener {
    final boolean wheelZoomEnabled;
    final ExportTool plot;

    WheelZoomListener(ExportTool plot, boolean wheelZoomEnabled) {
        this.plot = plot;
        this.wheelZoomEnabled = wheelZoomEnabled;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!wheelZoomEnabled) {
            return;
        }

        if ((OsUtil.isMac() && e.isMetaDown()) || e.isControlDown()) {
            // Zooms only in scroll mode, with the pointer off every canvas, or when the graph is
            // not pannable; in other cases this listener does nothing.
            if (plot.scrollMode || plot.graph.canvasIndexAt(plot.graph.toDocPoint(e.getPoint())) < 0 ||
                !plot.graph.isPannable()) {
                // Wheel rotation is negated as the exponent: rotation -1 zooms by ZOOM_STEP, and
                // rotation 2 by ZOOM_STEP to the power -2.
                plot.zoomBy(Math.pow(ExportTool.ZOOM_STEP, -e.getWheelRotation()));
                plot.graph.setCursor(Cursor.getDefaultCursor());
            } // Скроллинг
        } else if (plot.scrollMode) {
            int rot = e.getWheelRotation();

            if (e.isShiftDown()) {
                // Shift scrolls horizontally by a fifteenth of the visible amount per notch, with
                // integer division: visible 300 and rotation 1 give a step of 20.
                int newValue = plot.horizontalScrollBar.getValue() +
                    plot.horizontalScrollBar.getVisibleAmount() * rot / 15;

                // The new value is held within the scroll bar's minimum and maximum before it is
                // set.
                newValue = Math.min(Math.max(newValue, plot.horizontalScrollBar.getMinimum()),
                    plot.horizontalScrollBar.getMaximum());
                plot.horizontalScrollBar.setValue(newValue);
            } else {
                int newValue = plot.verticalScrollBar.getValue() +
                    plot.verticalScrollBar.getVisibleAmount() * rot / 15;

                newValue = Math.min(Math.max(newValue, plot.verticalScrollBar.getMinimum()),
                    plot.verticalScrollBar.getMaximum());
                plot.verticalScrollBar.setValue(newValue);
            }
        }
    }
}
