package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the hand tool to the active plot.
 */
class HandListener implements ActionListener {
    final MainToolBar toolbar;

    HandListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.applyTool();
    }
}
