/*
 * Forwards the event to the toolbar with tool index 1, leaving the toolbar's own selection logic
 * to decide the result.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the text label drawing tool.
 */
class TextLabelListener implements ActionListener {
    final MainToolBar toolbar;

    TextLabelListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.selectToolFromEvent(1, e);
    }
}
