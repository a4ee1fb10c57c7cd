/*
 * Menu action that calls ContextMenu.fitOwner on the figure it was built for.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitOwnerAction implements ActionListener {
	final Figure owner;
	FitOwnerAction(Figure owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		ContextMenu.fitOwner(owner);
	}
}
