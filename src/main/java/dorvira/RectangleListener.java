/*
 * Tells the main toolbar to pick the tool numbered 4, handing it the event that fired.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the rectangle drawing tool.
 */
class RectangleListener implements ActionListener {
    final MainToolBar toolbar;

    RectangleListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.selectToolFromEvent(4, e);
    }
}
