package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exports the item of the active editor, which the browser has selected.
 */
class ExportFileListener implements ActionListener {
    final MainToolBar toolbar;

    ExportFileListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.host.getController().exportSelected();
    }
}
