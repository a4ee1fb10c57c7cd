/*
 * Toolbar action that zooms the active plot in on both axes, and does nothing while no plot is
 * active.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {
    final MainToolBar toolbar;

    ZoomInListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.activePlot != null) {
            toolbar.activePlot.zoomIn();
        }
    }
}
