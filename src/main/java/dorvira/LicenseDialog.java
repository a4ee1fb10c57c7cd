/*
 * A modal dialog collects a license key and whether the agreement is accepted. OK runs enter(),
 * which saves the acceptance to the preferences, checks the trimmed key with the license store and
 * closes the dialog. show() opens the dialog and waits for it to close. It then uses the entered
 * flag to tell OK apart from Cancel or closing the window. On OK it either reports a refused key
 * or saves the accepted one and refreshes every main window.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks for a license key and the acceptance of the license agreement; Exit leaves the program.
 */
public class LicenseDialog extends JDialog {

	final JTextField keyField = new JTextField(30);
	final JCheckBox acceptBox = new JCheckBox("I accept the license agreement");
	final JButton okButton = new JButton("OK");
	final JButton exitButton = new JButton("Exit");
	final JButton cancelButton = new JButton("Cancel");
	private License license;
	/**
	 * Set only by OK; after Cancel or closing the window it stays false and license stays null.
	 */
	private boolean entered;

	/**
	 * @param keyRequired the trial is over, so only a key lets the program go on
	 * @param cancelable the dialog may be closed without a key
	 */
	public LicenseDialog(JFrame owner, boolean keyRequired, boolean cancelable, String message) {
		super(owner, Application.getProgramName() + " License", true);
		// When not cancelable, the window's close button does nothing, so OK or Exit are the only
		// ways out.
		setDefaultCloseOperation(cancelable ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The bold message line appears only for a non-empty message; show() passes "", so Help >
		// Enter License Key has no such line.
		if (message != null && !message.isEmpty()) {
			fields.add(new JLabel("<html><b>" + message + "</b>"));
		}
		fields.add(new JLabel(keyRequired ? "A license key is required to go on. License key:" : "License key:"));
		fields.add(keyField);
		// The checkbox starts from the stored "accepted" preference, so an earlier acceptance
		// carries over to the next opening.
		acceptBox.setSelected(Application.getPreferences().getBoolean("accepted", false));
		fields.add(acceptBox);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		if (cancelable) {
			buttons.add(cancelButton);
		}
		buttons.add(exitButton);
		okButton.addActionListener(e -> enter());
		cancelButton.addActionListener(e -> dispose());
		exitButton.addActionListener(e -> Application.exit());
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private void enter() {
		entered = true;
		Application.getPreferences().setBoolean("accepted", acceptBox.isSelected());
		// Spaces around the typed key are removed before the check; the store returns null for a
		// refused key, which getLicense then reports.
		license = Application.getInstance().getLicenseStore().validate(keyField.getText().trim());
		dispose();
	}

	/**
	 * The key that was entered and accepted, or null.
	 */
	public License getLicense() {
		return license;
	}

	/**
	 * Help > Enter License Key: the dialog over the frame, and its answer.
	 */
	public static void show(JFrame frame) {
		LicenseDialog dialog = new LicenseDialog(frame, false, true, "");
		// The dialog is modal, so this call blocks until enter(), Cancel or closing the window
		// disposes it.
		dialog.setVisible(true);
		if (!dialog.entered) {
			return;
		}
		License key = dialog.getLicense();
		if (key == null) {
			JOptionPane.showMessageDialog(frame, "<html><b>Sorry, the key you entered is not valid.</b>",
					Application.getProgramName(), JOptionPane.ERROR_MESSAGE, R.n);
		} else {
			Application.getInstance().getLicenseStore().save(key);
			Application.getInstance().saveState();
			// Each open main window updates its license display once the key is saved.
			for (MainWindow window : (java.util.List<MainWindow>) WindowManager.getInstance().getWindows()) {
				window.updateLicense();
			}
			JOptionPane.showMessageDialog(frame, "<html><b>License key was accepted.</b>",
					Application.getProgramName(), JOptionPane.INFORMATION_MESSAGE, R.n);
		}
	}
}
