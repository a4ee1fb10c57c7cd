/*
 * Routes mouse events on the project tree: a double click opens the selected item, and all other
 * clicks go to showContextMenu, which ignores events that are not popup triggers.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeMouseListener extends MouseAdapter {
    final ProjectBrowser owner;

    TreeMouseListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) owner.openSelected();
        else owner.showContextMenu(e);
    }

    /**
     * Both press and release are forwarded because platforms differ on which of them is the popup
     * trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        owner.showContextMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        owner.showContextMenu(e);
    }
}
