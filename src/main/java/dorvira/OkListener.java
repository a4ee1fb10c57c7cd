/*
 * Confirms the MainFrame's table selection. Once data is loaded, it closes and disposes the window
 * and opens the selected table with the chosen items and keep option. With no table selected it
 * does nothing. Before loading it only toggles the view.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener  {
	
	final MainFrame window;

	OkListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.loaded) {
            Table table = window.tableSelector.getSelectedTable();
            if (table != null) {
            	window.setVisible(false);
            	window.dispose();
            	window.openSelectedTable(table, window.tableSelector.getSelectedItems(), window.keepCheckBox.isSelected());
            }
		} else {
			window.toggleView();
		}
	}
}
