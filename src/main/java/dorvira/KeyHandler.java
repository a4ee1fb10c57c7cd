package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys on a plot canvas: Tab and Shift+Tab select the next and previous curve, Delete deletes the
 * selection, the arrows move the active axes' ranges by a step.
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
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
            canvas.getActiveCanvas().panX(e.getKeyCode() == KeyEvent.VK_LEFT ? 1 : -1);
        } else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
            canvas.getActiveCanvas().panY(e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : -1);
        }
    }
}
