/*
 * Toolbar action that asks the host's window to start a new project.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewProjectListener implements ActionListener {

    final MainToolBar toolbar;

    NewProjectListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getWindow().newProject();
    }
}
