/*
 * Renders the toolbar's active plot to an RGB image at 72 per inch and shows it in a scrolling
 * dialog centred on the main frame; with no active plot it does nothing.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Shows the active plot's page as it is exported, a pixel a point, in a dialog.
 */
class PreviewListener implements ActionListener {
    final MainToolBar toolbar;

    PreviewListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportTool plot = toolbar.activePlot;
        if (plot == null) return;
        BufferedImage image = plot.getImage(72, BufferedImage.TYPE_INT_RGB);
        // Built with only an owner and a title, the dialog is not modal, so the main window stays
        // usable beside it.
        JDialog dialog = new JDialog(toolbar.host.getFrame(), "Image preview");
        dialog.add(new JScrollPane(new JLabel(new ImageIcon(image))));
        dialog.pack();
        dialog.setLocationRelativeTo(toolbar.host.getFrame());
        dialog.setVisible(true);
    }
}
