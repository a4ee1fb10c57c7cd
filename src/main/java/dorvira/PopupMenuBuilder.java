/*
 * MenuBuilder backed by a JPopupMenu, returned by MenuBuilder.forPopupMenu; each call goes
 * straight to the popup menu.
 */
package dorvira;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

class PopupMenuBuilder extends MenuBuilder {
	
	final JPopupMenu menu;

	PopupMenuBuilder(JPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void addComponent(JComponent component) {
		menu.add(component);
	}

	@Override
	public void clearItems() {
		menu.removeAll();
	}

	@Override
	public void addSeparator() {
		menu.addSeparator();
	}
}
