/*
 * Selects tool 2 on the main toolbar when its action fires, passing the event on to the toolbar.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the line drawing tool.
 */
class LineListener implements ActionListener {
    final MainToolBar toolbar;

    LineListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.selectToolFromEvent(2, e);
    }
}
