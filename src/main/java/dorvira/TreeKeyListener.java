/*
 * Maps key presses on the project browser's tree to actions on its owner.
 */
package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The browser tree's keys: Enter opens, Delete deletes, F2 renames, Ctrl+T makes a table, Ctrl+I
 * imports, Ctrl+E exports.
 */
class TreeKeyListener extends KeyAdapter {
    final ProjectBrowser owner;

    TreeKeyListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Ctrl or Meta both count as the menu modifier, so these shortcuts work with either key.
        boolean menu = (e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0;
        if (e.getKeyCode() == KeyEvent.VK_ENTER) owner.openSelected();
        else if (e.getKeyCode() == KeyEvent.VK_DELETE) owner.deleteSelected();
        else if (e.getKeyCode() == KeyEvent.VK_F2 && owner.tree.getSelectionCount() == 1)
            owner.tree.startEditingAtPath(owner.tree.getSelectionPath());
        else if (menu && e.getKeyCode() == KeyEvent.VK_T) owner.createTableInSelected();
        else if (menu && e.getKeyCode() == KeyEvent.VK_I) CopyContext.importTextTable();
        else if (menu && e.getKeyCode() == KeyEvent.VK_E) owner.workspace.getController().exportSelected();
        else return;
        // Only handled keys reach here; any other key returns earlier, so the tree's default
        // handling still gets it.
        e.consume();
    }
}
