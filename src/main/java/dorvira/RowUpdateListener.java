/*
 * Writes the detail edits into the table's selected row.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.AbstractTableModel;

class RowUpdateListener implements ActionListener {
	
	final TablePanel panel;

	RowUpdateListener(TablePanel p) {
		this.panel = p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.commitEdits();
		int rowIndex = panel.table.getSelectedRow();
		// Row-model notices are held while applyRow runs and sent once afterwards, and only that
		// row is redrawn. With no selection, rowIndex is -1 and is passed on as it is.
		panel.rowModel.setSuspended(true);
		panel.applyRow(rowIndex);
		panel.rowModel.setSuspended(false);
		panel.rowModel.notifyChanged();
		((AbstractTableModel) panel.table.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
	}
}
