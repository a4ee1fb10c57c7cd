/*
 * When the pointer leaves the plot, empties the readout's coordinate fields and then clears the
 * whole readout, so no values from the last hover stay.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseExitListener extends MouseAdapter {
    final ExportTool plot;

    MouseExitListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        plot.statusBar.getReadout().setXText("");
        plot.statusBar.getReadout().setYText("");
        plot.statusBar.getReadout().setPointText("");
        plot.statusBar.getReadout().clear();
    }
}
