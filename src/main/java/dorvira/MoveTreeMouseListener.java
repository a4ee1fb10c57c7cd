/*
 * Lets a double-click on an item of the tree in the Move Items option pane choose that pane's
 * first option.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A double-click on a folder of the Move Items dialog chooses Move.
 */
class MoveTreeMouseListener extends MouseAdapter {
    final ProjectBrowser owner;
    final ProjectTree tree;
    final JDialog dialog;
    final JOptionPane pane;
    /**
     * options[0] is the option a double-click picks.
     */
    final Object[] options;

    MoveTreeMouseListener(ProjectBrowser owner, ProjectTree tree, JDialog dialog, JOptionPane pane, Object[] options) {
        this.owner = owner;
        this.tree = tree;
        this.dialog = dialog;
        this.pane = pane;
        this.options = options;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A single click, or a double-click on empty tree space, leaves the pane's value alone.
        // Setting the pane's value reports options[0] as the user's choice.
        if (e.getClickCount() == 2 && tree.getItemAt(e.getPoint()) != null) pane.setValue(options[0]);
    }
}
