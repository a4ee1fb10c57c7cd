/*
 * Reaches the project browser through the toolbar host's window and has it run
 * createTableInSelected on each action.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a table in the selected folder.
 */
class NewTableListener implements ActionListener {
    final MainToolBar toolbar;

    NewTableListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getWindow().browser.createTableInSelected();
    }
}
