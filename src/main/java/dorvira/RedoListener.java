/*
 * Redoes through the toolbar host's history only when it reports something to redo, so a press
 * with nothing pending is ignored.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Redoes the last undone change.
 */
class RedoListener implements ActionListener {
    final MainToolBar toolbar;

    RedoListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.host.getHistory().canRedo()) toolbar.host.getHistory().redo();
    }
}
