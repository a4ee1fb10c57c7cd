package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.AbstractTableModel;

class PreviousRowUpdateListener implements ActionListener {
	
	final TablePanel panel;

	PreviousRowUpdateListener(TablePanel p) {
		this.panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.commitEdits();
		if (panel.canEdit()) {
			int rowIndex = panel.table.getSelectedRow();
			// The selected row's details go into the row above it, so row 0 and no selection (-1)
			// are skipped. Nothing is applied when the panel cannot edit.
			if (rowIndex > 0) {
				// Same pattern: notifications are held during apply, then sent once with a
				// single-row update.
				panel.rowModel.setSuspended(true);
				panel.applyRow(rowIndex - 1);
				panel.rowModel.setSuspended(false);
				panel.rowModel.notifyChanged();
				((AbstractTableModel) panel.table.getModel()).fireTableRowsUpdated(rowIndex - 1, rowIndex - 1);
			}
		}
	}
}
