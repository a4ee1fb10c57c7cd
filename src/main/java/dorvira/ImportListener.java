/*
 * Starts the import of text tables through CopyContext each time its action fires.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Imports text tables chosen by the user.
 */
class ImportListener implements ActionListener {
    final MainToolBar toolbar;

    ImportListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CopyContext.importTextTable();
    }
}
