/*
 * Updates the MainFrame's selection first, then its state, so updateState sees the new selection.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateListener implements ActionListener {
	
	final MainFrame window;

	UpdateListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.updateSelection();
		window.updateState();
	}
}
