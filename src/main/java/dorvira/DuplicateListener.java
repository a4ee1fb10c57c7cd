/*
 * Copies the tree's selected items through ItemCloner while the tree shows a wait cursor, then
 * restores the default cursor and gives focus back to the tree.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateListener implements ActionListener {
    final ProjectBrowser owner;

    DuplicateListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ItemCloner.copyItems(owner.tree.getSelectedItems());
        owner.tree.setCursor(Cursor.getDefaultCursor());
        owner.tree.requestFocusInWindow();
    }
}
