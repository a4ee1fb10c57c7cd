/*
 * Calls the MainFrame's apply on each action event, except while its updating flag is set, when
 * events are ignored.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoUpdateListener implements ActionListener {
	
	final MainFrame window;

	AutoUpdateListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!window.updating) {
    		window.apply();
    	}
	}
}
