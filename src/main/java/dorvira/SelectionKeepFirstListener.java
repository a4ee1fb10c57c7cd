/*
 * Keeps one row selected in the TablePanel's table.
 */
package dorvira;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionKeepFirstListener implements ListSelectionListener {
	
	final TablePanel panel;

	SelectionKeepFirstListener(TablePanel p) {
		this.panel = p;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The adjusting flag stops re-entry: selecting row 0 below fires this listener again, and
		// that call returns at once. Details refresh before edits commit and the buttons update.
		if (!panel.adjusting) {
			if (panel.table.getSelectedRow() < 0) {
				panel.adjusting = true;
				panel.table.addRowSelectionInterval(0, 0);
				panel.adjusting = false;
			}
			panel.refreshDetails();
			panel.commitEdits();
			panel.refreshButtons();
		}
	}
}
