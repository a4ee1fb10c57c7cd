/*
 * Menu action that has the controller select the menu's selected item, read at the moment the
 * action fires.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAction implements ActionListener {

	final Environment context;
	final ContextMenu menu;

	SelectAction(ContextMenu menu, Environment context) {
		this.menu = menu;
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		context.getController().select(menu.selected);
	}

}
