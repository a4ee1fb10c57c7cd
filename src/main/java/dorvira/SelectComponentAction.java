/*
 * Menu action that has the controller select the figure it was built for; the menu's current
 * selection is not consulted.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectComponentAction implements ActionListener {
	final Environment context;
	final Figure owner;
	final ContextMenu menu;

	SelectComponentAction(ContextMenu menu, Environment context, Figure owner) {
		this.menu = menu;
		this.context = context;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		context.getController().select(owner);
	}
}
