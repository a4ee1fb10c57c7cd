/*
 * Hands the action to the workspace controller's exportSelected, reached through the owning
 * browser's workspace field.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportListener implements ActionListener {
    final ProjectBrowser owner;

    ExportListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.workspace.getController().exportSelected();
    }
}
