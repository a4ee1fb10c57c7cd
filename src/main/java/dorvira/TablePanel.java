package dorvira;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The files of a series window as rows (file name, then the values of the name pattern), with an
 * editor of the selected row's values below.
 */
class TablePanel extends JPanel {

	final MainFrame window;
	final RowModel rowModel = new RowModel();
	final JTable table;
	final JPanel details = new JPanel(new BorderLayout());
	final JButton applyButton = new JButton("Apply");
	final JButton previousButton = new JButton("Apply to Previous");
	final JButton reloadButton = new JButton("Reload");
	UndoTextField[] fields = new UndoTextField[0];
	/** Set while the selection is put back to the first row. */
	boolean adjusting = false;

	TablePanel(MainFrame window) {
		super(new BorderLayout());
		this.window = window;
		table = new JTable(rowModel);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(new SelectionKeepFirstListener(this));
		JPopupMenu popup = new JPopupMenu();
		JMenuItem reloadItem = new JMenuItem("Reload");
		reloadItem.addActionListener(new ReloadListener(this));
		popup.add(reloadItem);
		table.setComponentPopupMenu(popup);
		applyButton.addActionListener(new RowUpdateListener(this));
		previousButton.addActionListener(new PreviousRowUpdateListener(this));
		reloadButton.addActionListener(new ReloadButtonListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(applyButton);
		buttons.add(previousButton);
		buttons.add(reloadButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(details, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		refreshButtons();
	}

	/** The loaded table of the selected file (the window's current one), or null. */
	Table getSelectedTable() {
		int row = table.getSelectedRow();
		return window.loaded && row >= 0 && window.items[row].getFile().equals(window.currentFile) ? window.currentTable : null;
	}

	FileItem[] getSelectedItems() {
		int[] rows = table.getSelectedRows();
		FileItem[] selected = new FileItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			selected[i] = window.items[rows[i]];
		}
		return selected;
	}

	void select(int row) {
		if (row >= 0 && row < table.getRowCount()) {
			table.setRowSelectionInterval(row, row);
		}
	}

	boolean canEdit() {
		return table.getSelectedRow() >= 0 && window.columnTypes.size() > 0;
	}

	void commitEdits() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	/** The detail fields go into the values of row. */
	void applyRow(int row) {
		for (int c = 0; c < fields.length; c++) {
			rowModel.setValueAt(fields[c].getText(), row, c + 1);
		}
	}

	/** The values are read from the file names again; edits are lost. */
	void reload() {
		window.apply();
	}

	/** Rows and columns as the window now has them; the selected row is kept. */
	void refresh() {
		int row = table.getSelectedRow();
		if (table.getColumnCount() != rowModel.getColumnCount()) {
			rowModel.fireTableStructureChanged();
		} else {
			rowModel.fireTableDataChanged();
		}
		select(Math.min(Math.max(row, 0), table.getRowCount() - 1));
		refreshDetails();
		refreshButtons();
	}

	/** One field per pattern column, showing the selected row's values. */
	void refreshDetails() {
		int columns = window.columnTypes.size();
		if (fields.length != columns) {
			fields = new UndoTextField[columns];
			RowPanel rows = new RowPanel();
			for (int c = 0; c < columns; c++) {
				fields[c] = new UndoTextField();
				rows.addRow(LayoutUtil.createRow(new Component[] { new JLabel(rowModel.getColumnName(c + 1) + ":"), fields[c] }));
			}
			details.removeAll();
			details.add(rows, BorderLayout.CENTER);
			details.revalidate();
		}
		int row = table.getSelectedRow();
		for (int c = 0; c < columns; c++) {
			fields[c].setText(row >= 0 ? window.items[row].getText(c) : "");
		}
	}

	void refreshButtons() {
		applyButton.setEnabled(canEdit());
		previousButton.setEnabled(canEdit() && table.getSelectedRow() > 0);
	}

	/**
	 * The files as table rows. Changes made while suspended are told once, by notifyChanged.
	 */
	class RowModel extends AbstractTableModel {

		boolean suspended = false;

		public int getRowCount() {
			return window.items.length;
		}

		public int getColumnCount() {
			return 1 + window.columnTypes.size();
		}

		public String getColumnName(int column) {
			return column == 0 ? "File" : column + " (" + window.columnTypes.get(column - 1) + ")";
		}

		public Object getValueAt(int row, int column) {
			FileItem item = window.items[row];
			return column == 0 ? item.getFile().getName() : item.getText(column - 1);
		}

		public boolean isCellEditable(int row, int column) {
			return column > 0;
		}

		public void setValueAt(Object value, int row, int column) {
			window.items[row].setText(column - 1, String.valueOf(value));
			notifyChanged();
		}

		void setSuspended(boolean suspended) {
			this.suspended = suspended;
		}

		/** The window hears that the values were edited. */
		void notifyChanged() {
			if (!suspended) {
				window.modified = true;
				window.updateState();
			}
		}
	}
}
