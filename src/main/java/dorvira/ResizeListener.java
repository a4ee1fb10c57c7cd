/*
 * Recomputes the plot's layout each time the component it is attached to is resized.
 */
package dorvira;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
    final ExportTool plot;

    ResizeListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        plot.updateLayout();
    }
}
