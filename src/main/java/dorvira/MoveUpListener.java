/*
 * Forwards each action to the owning properties dialog's moveCurvesUp; the event's source and
 * command are not read.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the selected curves up.
 */
class MoveUpListener implements ActionListener {
    final PlotPropertiesDialog owner;

    MoveUpListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.moveCurvesUp();
    }
}
