/*
 * Moves the MainFrame's tab selection one step right, staying put on the last tab, and then always
 * refreshes the navigation state.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextTabListener implements ActionListener {
	
	final MainFrame window;

	NextTabListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.tabs.getSelectedIndex() < window.tabs.getTabCount() - 1) {
    		window.tabs.setSelectedIndex(window.tabs.getSelectedIndex() + 1);
    	}
    	window.updateNavigation();
	}
}
