package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Bound to one plot at construction, so it zooms that plot in directly.
 */
class RefreshListener implements ActionListener {
    final ExportTool plot;

    RefreshListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        plot.zoomIn();
    }
}
