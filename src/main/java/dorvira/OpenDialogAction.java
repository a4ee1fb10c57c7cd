package dorvira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that opens an OwnerDialog for the figure over the given window.
 */
class OpenDialogAction implements ActionListener {
	final Window window;
	final Figure owner;
	OpenDialogAction(Window window, Figure owner) {
		this.window = window;
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		new OwnerDialog(window, owner).setVisible(true);
	}
}
