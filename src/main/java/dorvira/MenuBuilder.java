package dorvira;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Common way to fill either a menu bar menu or a popup menu, so callers need not know which.
 */
public abstract class MenuBuilder {

	public abstract void addComponent(JComponent component);
	
	public abstract void clearItems();
	
	public abstract void addSeparator();
	
	public static MenuBuilder forMenu(JMenu menu) {
		return new JMenuBuilder(menu);
	}

	public static MenuBuilder forPopupMenu(JPopupMenu menu) {
		return new PopupMenuBuilder(menu);
	}
}
