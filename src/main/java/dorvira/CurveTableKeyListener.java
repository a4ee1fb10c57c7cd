package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Delete in the curve table deletes the selected curves.
 */
class CurveTableKeyListener extends KeyAdapter {
    final PlotPropertiesDialog owner;

    CurveTableKeyListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) owner.deleteCurves();
    }
}
