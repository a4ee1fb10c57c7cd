/*
 * Enables the MainFrame's action button only while the table selector has a table selected, then
 * refreshes the window state.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectionEnableListener implements ActionListener {
	
	final MainFrame window;

	SelectionEnableListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean enable = window.tableSelector.getSelectedTable() != null;
		window.actionButton.setEnabled(enable);
		window.updateState();
	}
}
