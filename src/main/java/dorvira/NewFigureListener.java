/*
 * Reaches the project browser through the toolbar host's window and has it run
 * createFigureInSelected on each action.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a figure in the selected folder.
 */
class NewFigureListener implements ActionListener {
    final MainToolBar toolbar;

    NewFigureListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getWindow().browser.createFigureInSelected();
    }
}
