/*
 * Handles presses on entries of the Used-in submenus: a single left-button press on an entry that
 * is a Component2 opens it in the browser.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupItemListener extends MouseAdapter {
    final ComponentLink item;
        final JPopupMenu popupMenu;
        final ProjectBrowser owner;

        PopupItemListener(ProjectBrowser owner, ComponentLink item, JPopupMenu popupMenu) {
            super();
            this.owner = owner;
            this.item = item;
            this.popupMenu = popupMenu;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (item instanceof Component2 && e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
                owner.openItem((Component2) item);
            // Runs on every press, including right-button presses and double clicks, so the popup
            // always closes.
            popupMenu.setVisible(false);
        }
    }
