/*
 * Forwards each action event to the MainFrame's replot method, with no other work.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReplotListener implements ActionListener {

	final MainFrame window;

	ReplotListener(MainFrame w) {
		this.window = w;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.replot();
	}
}
