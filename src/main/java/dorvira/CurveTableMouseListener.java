package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double-click on a curve of the table selects it for its properties.
 */
class CurveTableMouseListener extends MouseAdapter {
    final PlotPropertiesDialog owner;

    CurveTableMouseListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && owner.curveTable.getSelectedRow() >= 0) owner.editSelectedCurve();
    }
}
