package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sets the x and y shifts of the current axes' curves to 0.
 */
class ResetShiftsListener implements ActionListener {
    final PlotPropertiesDialog owner;
    final Figure figure;

    ResetShiftsListener(PlotPropertiesDialog owner, Figure figure) {
        this.owner = owner;
        this.figure = figure;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MakeWaterfallListener.shift(figure, 0, 0);
    }
}
