package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exports the active editor: a figure or fit plot as an image, else the item the browser has
 * selected (Export Table).
 */
class ExportFileListener implements ActionListener {
    final MainToolBar toolbar;

    ExportFileListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toolbar.activePlot != null) toolbar.activePlot.saveToFile();
        else toolbar.host.getController().exportSelected();
    }
}
