/*
 * Forwards every action event to the owning MainFrame's apply method, with no condition.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener {

	final MainFrame window;

	ApplyListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.apply();
	}
}
