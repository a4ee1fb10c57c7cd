package dorvira;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Start-up steps of the desktop program and the opening of web pages.
 */
class BrowserUtils {

	private static Config config = new Config();

	/**
	 * Before any window class loads: smooth text in Swing.
	 */
	static void prepare() {
		if (System.getProperty("awt.useSystemAAFontSettings") == null) {
			System.setProperty("awt.useSystemAAFontSettings", "on");
		}
	}

	/**
	 * True in a copy started by another program for a job of its own (system property
	 * dorvira.child), which leaves the desktop's open requests to the first copy.
	 */
	static boolean isChildProcess() {
		return Boolean.getBoolean("dorvira.child");
	}

	static void finishSetup() {
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
	}

	static void applyLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// the default look and feel stays
		}
	}

	/**
	 * Sizes the windows built so far.
	 */
	static void applyConfig(Config c) {
		config = c;
		for (MainWindow window : (java.util.List<MainWindow>) WindowManager.getInstance().getWindows()) {
			JFrame frame = window.getFrame();
			frame.setSize(config.frameSize);
			frame.setLocationRelativeTo(null);
		}
	}

	static void finish() {
		ToolTipManager.sharedInstance().setDismissDelay(config.tooltipDismissDelay);
	}

	static boolean isDesktopSupported() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
	}

	/**
	 * Opens the page in the browser; where that is not possible, shows its address.
	 */
	static void openUrl(Component parent, String url) {
		if (isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI(url));
				return;
			} catch (Exception e) {
				// falls through to showing the address
			}
		}
		JOptionPane.showMessageDialog(parent, "Please open this page in your web browser:\n" + url,
				Application.getProgramName(), JOptionPane.INFORMATION_MESSAGE, R.n);
	}

	static void open(String url) {
		openUrl(WindowManager.getInstance().getActiveFrame(), url);
	}
}
