/*
 * Toolbar action that zooms the active plot's X scale in, and does nothing while no plot is
 * active.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XZoomInListener implements ActionListener {
    final MainToolBar toolbar;

    XZoomInListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.activePlot != null) {
            toolbar.activePlot.xZoomIn();
        }
    }
}
