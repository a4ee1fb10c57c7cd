/*
 * Forwards every value change of the vertical scroll bar to the plot's onVerticalScroll, whatever
 * the adjustment type.
 */
package dorvira;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class VerticalScrollListener implements AdjustmentListener {
    final ExportTool plot;

    VerticalScrollListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        plot.onVerticalScroll();
    }
}
