package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inserts images chosen by the user into the active plot.
 */
class InsertImageListener implements ActionListener {
    final MainToolBar toolbar;

    InsertImageListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.insertImages();
    }
}
