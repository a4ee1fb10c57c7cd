/*
 * Refreshes the MainFrame's data, plots and views in that order under a wait cursor, then restores
 * the default cursor.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshViewListener implements ActionListener {
	
	final MainFrame window;

	RefreshViewListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		window.refreshData();
		window.refreshPlots();
		window.refreshViews();
		window.setCursor(Cursor.getDefaultCursor());
	}
}
