/*
 * Toolbar action that asks the toolbar's active plot for its best view, and does nothing while no
 * plot is active.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BestViewListener implements ActionListener {
    final MainToolBar toolbar;

    BestViewListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.activePlot != null) {
            toolbar.activePlot.bestView();
        }
    }
}
