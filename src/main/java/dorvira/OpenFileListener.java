/*
 * Shows an open dialog at the environment's open directory under a wait cursor. On approval the
 * chosen files replace the window's items and the modified flag is cleared. Tabs are then rebuilt
 * before data, plots and views are refreshed, in that order. Cancel leaves the window unchanged.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenFileListener implements ActionListener {
	
	final MainFrame window;
	final Environment environment;

	OpenFileListener(MainFrame w, Environment r) {
		this.window = w;
		this.environment = r;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		OpenDialog d = new OpenDialog(environment.getOpenDirectory(), window.loaded);
		if (d.isApproved()) {
			window.modified = false;
			window.items = MainFrame.createItems(d.getFiles());
			window.rebuildTabs();
			window.refreshData();
			window.refreshPlots();
			window.refreshViews();
		}
		window.setCursor(Cursor.getDefaultCursor());
	}
}
