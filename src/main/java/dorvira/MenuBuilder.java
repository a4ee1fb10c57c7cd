/*
 * Lets menu code add components and separators, or clear items, without knowing whether the target
 * is a JMenu or a JPopupMenu; forMenu and forPopupMenu pick the matching subclass. wrap turns an
 * existing item into an Action.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class MenuBuilder {

	public abstract void addComponent(JComponent component);
	
	public abstract void clearItems();
	
	public abstract void addSeparator();
	
	public static MenuBuilder forMenu(JMenu menu) {
		return new JMenuBuilder(menu);
	}

	/** An action that clicks item, named and keyed as it. */
	public static Action wrap(final JMenuItem item) {
		Action action = new AbstractAction(item.getText()) {
			public void actionPerformed(ActionEvent e) {
				// doClick(0) fires the item's own listeners with no visible press delay.
				item.doClick(0);
			}
		};
		action.putValue(Action.ACCELERATOR_KEY, item.getAccelerator());
		return action;
	}

	public static MenuBuilder forPopupMenu(JPopupMenu menu) {
		return new PopupMenuBuilder(menu);
	}
}
