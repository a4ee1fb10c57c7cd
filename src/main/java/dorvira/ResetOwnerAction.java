/*
 * Menu action that calls ContextMenu.resetOwner on the figure it was built for.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetOwnerAction implements ActionListener {
	final Figure owner;
	ResetOwnerAction(Figure owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		ContextMenu.resetOwner(owner);
	}
}
