/*
 * Restarts the timer on every key release, so the timer fires only after typing pauses for its
 * delay.
 */
package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Timer;

class TimerRestartKeyListener extends KeyAdapter {
	
	final MainFrame window;
	final Timer timer;

	TimerRestartKeyListener(MainFrame w, Timer t) {
		this.window = w;
		this.timer = t;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		timer.restart();
	}
}
