/*
 * Asks the TablePanel to reload on every action event, with no condition.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener {
	
	final TablePanel panel;

	ReloadListener(TablePanel p) {
		this.panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.reload();
	}
}
