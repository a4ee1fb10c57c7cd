/*
 * Passes each toolbar action on to the open method of the toolbar host's window; nothing of the
 * event is used.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens a project chosen by the user.
 */
class OpenListener implements ActionListener {
    final MainToolBar toolbar;

    OpenListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getWindow().open();
    }
}
