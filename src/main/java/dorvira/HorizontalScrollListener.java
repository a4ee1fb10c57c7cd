/*
 * Forwards every value change of the horizontal scroll bar to the plot's onHorizontalScroll,
 * whatever the adjustment type.
 */
package dorvira;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class HorizontalScrollListener implements AdjustmentListener {
    final ExportTool plot;

    HorizontalScrollListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        plot.onHorizontalScroll();
    }
}
