/*
 * Toolbar action: each press asks the window behind the toolbar's host to save, with no check of
 * its own first.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the project.
 */
class SaveListener implements ActionListener {
    final MainToolBar toolbar;

    SaveListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getWindow().save();
    }
}
