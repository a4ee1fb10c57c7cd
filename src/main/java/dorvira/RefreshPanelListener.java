/*
 * Forwards each action event to the MainFrame's updateState, with no other work.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshPanelListener implements ActionListener {
	
	final MainFrame window;

	RefreshPanelListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.updateState();
	}
}
