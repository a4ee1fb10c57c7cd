package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Shows an image of the active plot panel in a dialog.
 */
class PreviewListener implements ActionListener {
    final MainToolBar toolbar;

    PreviewListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportTool plot = toolbar.activePlot;
        if (plot == null || plot.getWidth() <= 0 || plot.getHeight() <= 0) return;
        BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        plot.paint(image.getGraphics());
        JDialog dialog = new JDialog(toolbar.host.getFrame(), "Image preview");
        dialog.add(new JLabel(new ImageIcon(image)));
        dialog.pack();
        dialog.setLocationRelativeTo(toolbar.host.getFrame());
        dialog.setVisible(true);
    }
}
