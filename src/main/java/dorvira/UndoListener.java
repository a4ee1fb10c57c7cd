/*
 * Undoes through the toolbar host's history only when canUndo allows it, so a press with nothing
 * to undo does nothing.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Undoes the last change.
 */
class UndoListener implements ActionListener {
    final MainToolBar toolbar;

    UndoListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.host.getHistory().canUndo()) toolbar.host.getHistory().undo();
    }
}
