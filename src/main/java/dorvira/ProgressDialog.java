package dorvira;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows how far a task run off the event thread has come; Cancel (or closing) asks the task to
 * stop, which it checks through isCancelled.
 */
class ProgressDialog extends JDialog {

	private final JLabel messageLabel = new JLabel(" ");
	private final JLabel detailLabel = new JLabel(" ");
	private final JProgressBar bar = new JProgressBar(0, 1000);
	private volatile boolean cancelled = false;

	ProgressDialog(Window owner, String title) {
		super(owner, title);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancelled = true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelled = true;
			}
		});
		JPanel labels = new JPanel(new GridLayout(3, 1, 0, 4));
		labels.add(messageLabel);
		labels.add(detailLabel);
		labels.add(bar);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(labels, BorderLayout.CENTER);
		panel.add(cancel, BorderLayout.SOUTH);
		getContentPane().add(panel);
		setSize(360, 150);
		setLocationRelativeTo(owner);
	}

	/** Shows the message, the item at work and the fraction done (0 to 1); callable from any thread. */
	void update(String message, String detail, double fraction) {
		SwingUtilities.invokeLater(() -> {
			messageLabel.setText(message);
			detailLabel.setText(detail.isEmpty() ? " " : detail);
			bar.setValue((int) Math.round(fraction * 1000));
		});
	}

	boolean isCancelled() {
		return cancelled;
	}
}
