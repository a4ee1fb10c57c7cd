/*
 * Picks drawing tool 3 on the toolbar for each action event; ArrowLine.create makes type 3 a line
 * with an end arrow.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the arrow drawing tool.
 */
class ArrowListener implements ActionListener {
    final MainToolBar toolbar;

    ArrowListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.selectToolFromEvent(3, e);
    }
}
