/*
 * Menu action that asks the menu's viewer to refresh what it shows.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshAction implements ActionListener {
	final ContextMenu menu;
	RefreshAction(ContextMenu menu) {
		this.menu = menu;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		menu.viewer.refresh();
	}
}
