/*
 * Toolbar action that zooms the active plot's Y scale in, and does nothing while no plot is
 * active.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YZoomInListener implements ActionListener {
    final MainToolBar toolbar;

    YZoomInListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.activePlot != null) {
            toolbar.activePlot.yZoomIn();
        }
    }
}
