/*
 * Hides a modal dialog once its option pane reports a chosen button, so the code that showed the
 * dialog continues and can read the pane's value.
 */
package dorvira;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class DialogCloseListener implements PropertyChangeListener {
    final JDialog dialog;
        final JOptionPane pane;
        final ProjectBrowser owner;

        DialogCloseListener(ProjectBrowser owner, JDialog dialog, JOptionPane pane) {
            this.owner = owner;
            this.dialog = dialog;
            this.pane = pane;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // Only a "value" change from this pane closes the dialog; other properties and sources
            // are ignored, and the visibility check skips events after it is hidden.
            if (dialog.isVisible() && (e.getSource() == pane) && (prop.equals("value"))) {
                // Close the dialog once a button was chosen
                dialog.setVisible(false);
            }
        }
    }
