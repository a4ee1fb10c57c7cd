/*
 * Double-clicking a leaf of the dialog's curve tree adds the selected tree curves to the current
 * axes. This is the same action as the Add to Axes button.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Pastes a curve on double click of a tree node.
 */
class CurveTreeDoubleClickAdapter
    extends MouseAdapter
{
    final PlotPropertiesDialog owner;

    CurveTreeDoubleClickAdapter(PlotPropertiesDialog plotPropertiesDialog)
    {
        owner = plotPropertiesDialog;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (!e.isConsumed())
        {
            // Only a double click with a leaf at the end of the selection path pastes; non-leaf
            // selections and single clicks do nothing.
            if (e.getClickCount() == 2 &&
                owner.curveTree.getSelectionPath() != null &&
                owner.curveTree.getModel().isLeaf(
                    owner.curveTree.getSelectionPath().getLastPathComponent()))
            {
                owner.pasteCurves();
            }
        }
    }
}
