package dorvira;

import java.util.Iterator;

/**
 * Selects what a clicked style swatch stands for: a curve becomes the only selected curve of its axes.
 */
public class SelectionManager {
    public void handleSelection(SelectionEntry entry) {
        if (!(entry instanceof CurveEvent)) return;
        CurveEvent curve = (CurveEvent) entry;
        if (curve.getParent() != null) {
            for (Iterator i = curve.getParent().getChildren().iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof CurveEvent && o != curve && ((CurveEvent) o).isSelected()) ((CurveEvent) o).setSelected(false);
            }
        }
        curve.setSelected(true);
    }
}
