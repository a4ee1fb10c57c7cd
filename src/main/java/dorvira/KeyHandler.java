package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys on a plot canvas: Tab and Shift+Tab select the next and previous curve, Delete deletes the
 * selection.
 */
class KeyHandler extends KeyAdapter {
    final PlotCanvas canvas;

    KeyHandler(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            if (e.isShiftDown()) canvas.selectPrevious(false);
            else canvas.selectNext(false);
            canvas.repaintIfNeeded();
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            canvas.deleteSelected();
        }
    }
}
