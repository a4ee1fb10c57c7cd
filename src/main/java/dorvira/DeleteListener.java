/*
 * Hands the action to the owning browser's deleteSelected, which leaves out the root folder and
 * may ask for confirmation first.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteListener implements ActionListener {
    final ProjectBrowser owner;

    DeleteListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.deleteSelected();
    }
}
