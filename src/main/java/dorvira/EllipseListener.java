/*
 * Passes tool index 5 with the event to the main toolbar's tool selection whenever the bound
 * control fires.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the ellipse drawing tool.
 */
class EllipseListener implements ActionListener {
    final MainToolBar toolbar;

    EllipseListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.selectToolFromEvent(5, e);
    }
}
