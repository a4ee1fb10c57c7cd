/*
 * Action bound to one plot that zooms it in directly, with no toolbar involved and no null check.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInKeyListener implements ActionListener {
    final ExportTool plot;

    ZoomInKeyListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        plot.zoomIn();
    }
}
