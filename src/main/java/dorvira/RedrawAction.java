/*
 * Named action that refreshes the MainFrame's data, then plots, then views under a wait cursor,
 * which returns to the default once all three finish.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RedrawAction extends AbstractAction {
	
	final MainFrame window;

	RedrawAction(MainFrame w, String n) {
		super(n);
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
