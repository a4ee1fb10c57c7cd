/*
 * Adapts a JMenu to MenuBuilder, so the same building calls fill a JMenu here or a JPopupMenu
 * through PopupMenuBuilder.
 */
package dorvira;

import javax.swing.JComponent;
import javax.swing.JMenu;

class JMenuBuilder extends MenuBuilder {
	
	final JMenu menu;

	JMenuBuilder(JMenu menu) {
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
