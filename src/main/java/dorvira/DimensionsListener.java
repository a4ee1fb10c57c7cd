/*
 * Stores the toolbar's dimensions toggle state under the preference key dimensions_toolbar each
 * time the toggle fires, so the choice outlives the session.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Remembers whether the drawing dimensions toolbar is wanted.
 */
class DimensionsListener implements ActionListener {
    final MainToolBar toolbar;

    DimensionsListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Application.getPreferences().setBoolean("dimensions_toolbar", toolbar.dimensionsToggle.isSelected());
    }
}
