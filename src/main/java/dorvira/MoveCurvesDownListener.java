/*
 * Passes each action on to the owning properties dialog's moveCurvesDown; nothing of the event is
 * read.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the selected curves down.
 */
class MoveCurvesDownListener implements ActionListener {
    final PlotPropertiesDialog owner;

    MoveCurvesDownListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.moveCurvesDown();
    }
}
