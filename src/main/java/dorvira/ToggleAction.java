/*
 * Named action that switches the MainFrame's view through toggleView each time it fires.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction extends AbstractAction {
	
	final MainFrame window;

	ToggleAction(MainFrame w, String n) {
		super(n);
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.toggleView();
	}
}
