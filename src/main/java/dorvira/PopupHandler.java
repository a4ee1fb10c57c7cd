/*
 * Shows the popup menu at the click point on the canvas whenever a mouse press or release is the
 * platform's popup trigger.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a plot canvas's context menu on the platform's popup click.
 */
class PopupHandler extends MouseAdapter {
    final PlotCanvas canvas;
    final JPopupMenu popup;

    PopupHandler(PlotCanvas canvas, JPopupMenu popup) {
        this.canvas = canvas;
        this.popup = popup;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        show(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        show(e);
    }

    /**
     * Checked on both press and release, as platforms differ in which one triggers.
     */
    private void show(MouseEvent e) {
        if (e.isPopupTrigger()) popup.show(canvas, e.getX(), e.getY());
    }
}
