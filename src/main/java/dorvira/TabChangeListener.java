/*
 * Refreshes the MainFrame's navigation state whenever the tab selection changes, whatever the
 * cause.
 */
package dorvira;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {
	
	final MainFrame window;

	TabChangeListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		window.updateNavigation();
	}
}
