package dorvira;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once, as its main does, with the settings in a temporary file; the start
 * stops at the license dialog, and tests work behind it.
 */
class Running {

	static Main app;
	static File settingsFile;

	static synchronized Main start() throws Exception {
		if (app == null) {
			settingsFile = Files.createTempFile("dorvira", ".properties").toFile();
			settingsFile.delete();
			System.setProperty("dorvira.settings", settingsFile.getPath());
			app = new Main();
			Thread thread = new Thread(() -> app.start(new String[0]));
			thread.setDaemon(true);
			thread.start();
			find(LicenseDialog.class);
		}
		return app;
	}

	/**
	 * The first showing window of the type, waited for up to ten seconds.
	 */
	static <T extends Window> T find(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shows");
	}

	/**
	 * The message of the showing option pane, which is then closed.
	 */
	static String closeMessage() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find(((JDialog) w).getContentPane(), JOptionPane.class) : null;
				if (pane != null) {
					SwingUtilities.invokeAndWait(w::dispose);
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message shows");
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				SwingUtilities.invokeAndWait(((AbstractButton) child)::doClick);
				return;
			}
			if (child instanceof Container) {
				click((Container) child, text);
			}
		}
	}
}
