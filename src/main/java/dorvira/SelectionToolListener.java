package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the selection tool to the active plot.
 */
class SelectionToolListener implements ActionListener {
    final MainToolBar toolbar;

    SelectionToolListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.applyTool();
    }
}
