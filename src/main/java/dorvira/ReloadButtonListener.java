/*
 * Asks the TablePanel to reload on every action event, with no condition.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadButtonListener implements ActionListener {
	
	final TablePanel panel;

	ReloadButtonListener(TablePanel p) {
		this.panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.reload();
	}
}
