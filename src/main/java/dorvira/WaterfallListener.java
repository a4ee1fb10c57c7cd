/*
 * Pops up the dialog's waterfall menu with its top-left corner at the bottom-left of the waterfall
 * button, so the menu drops below it.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the Waterfall menu under its button.
 */
class WaterfallListener implements ActionListener {
    final PlotPropertiesDialog owner;

    WaterfallListener(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.waterfallMenu.show(owner.waterfallButton, 0, owner.waterfallButton.getHeight());
    }
}
