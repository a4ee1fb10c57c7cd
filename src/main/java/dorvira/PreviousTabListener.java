/*
 * Moves the MainFrame's tab selection one step left, stopping at the first tab, and always
 * refreshes the navigation state afterwards.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousTabListener implements ActionListener {

	final MainFrame window;

	PreviousTabListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.tabs.getSelectedIndex() > 0) {
    		window.tabs.setSelectedIndex(window.tabs.getSelectedIndex() - 1);
    	}
    	window.updateNavigation();
	}
}
