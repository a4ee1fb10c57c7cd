/*
 * Clears the plot's altPressed flag when Alt is released, and consumes that key release only if
 * the flag was set.
 */
package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AltKeyListener extends KeyAdapter {
    final ExportTool plot;

    AltKeyListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ALT && plot.altPressed) {
            e.consume();
            plot.altPressed = false;
        }
    }
}
