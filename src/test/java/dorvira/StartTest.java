/*
 * Checks start-up and shutdown on the single program instance that Running.start shares with the
 * other tests. It covers the main frame and the license dialog it owns, the refusal of typed and
 * stored keys, the help menu's items, the report for a missing file and the welcome dialog, the
 * placement of a new window, and writing settings to the temporary file at exit. Because the
 * instance is shared, tests that open extra windows or dialogs dispose of them.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startShowsTheWindowThenTheLicenseDialog() throws Exception {
		Main app = Running.start();
		assertEquals("DorviRa", Application.getProgramName());
		JFrame frame = WindowManager.getInstance().getActiveFrame();
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().startsWith("DorviRa"));
		// The license dialog is owned by the main frame.
		assertSame(frame, Running.find(LicenseDialog.class).getOwner());
		assertNotNull(app.getLicenseStore());
	}

	@Test
	void typedAndStoredKeysAreRefused() throws Exception {
		Running.start();
		LicenseDialog dialog = Running.find(LicenseDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.keyField.setText("ABCD-1234-EFGH-5678"));
		Running.click(dialog.getContentPane(), "OK");
		assertEquals("<html><b>Sorry, the key you entered is not valid.</b>", Running.closeMessage());
		// the check stays: the dialog comes back
		assertNotSame(dialog, Running.find(LicenseDialog.class));
		Application.getPreferences().setString("license_key", "ABCD-1234-EFGH-5678");
		// A key stored in the preferences is also refused on load, and the store stays
		// unregistered.
		assertNull(Application.getInstance().getLicenseStore().loadFrom(Application.getPreferences()));
		assertTrue(Application.getInstance().getLicenseStore().isUnregistered());
	}

	@Test
	void helpMenuOffersTheKeyAndThePages() throws Exception {
		Running.start();
		MainWindow window = WindowManager.getInstance().getActiveWindow();
		// Calling menuSelected fills the help menu as opening it would.
		SwingUtilities.invokeAndWait(() -> new HelpMenuListener(window).menuSelected(null));
		List<String> items = new ArrayList<>();
		for (Component c : window.helpMenu.getMenuComponents()) {
			if (c instanceof JMenuItem) {
				items.add(((JMenuItem) c).getText());
			}
		}
		assertEquals(List.of("About", "Help", "Enter License Key", "Buy DorviRa Online \u00bb", "Features", "Wiki"), items.subList(0, 6));
		assertFalse(items.contains("Upgrade"));
		// "Check for Updates" is offered only when desktop browsing is unsupported. The rest of
		// the test runs only in that case.
		assertEquals(!BrowserUtils.isDesktopSupported(), items.contains("Check for Updates"));
		Assumptions.assumeFalse(BrowserUtils.isDesktopSupported());
		SwingUtilities.invokeLater(window.updateItem::doClick);
		// The message ends with the update page's address, carrying version 1.0.
		assertTrue(Running.closeMessage().endsWith("http://dorvira.example/update/?version=1.0"));
	}

	@Test
	void missingFileIsReportedAndNoFilesShowTheWelcome() throws Exception {
		Running.start();
		// invokeLater, because the report waits for closeMessage to dismiss it. Only the file's
		// name is listed.
		SwingUtilities.invokeLater(new OpenArgumentsTask(new String[] { "-silent", "/no/such/data.txt" }, false));
		assertEquals("<html><b>Cannot locate files:</b><br>\n- data.txt\n", Running.closeMessage());
		// With no arguments, the welcome dialog shows.
		SwingUtilities.invokeAndWait(new OpenArgumentsTask(new String[0], false));
		assertTrue(WindowManager.getInstance().getActiveWindow().welcomeDialog.isShowing());
		SwingUtilities.invokeAndWait(() -> WindowManager.getInstance().getActiveWindow().welcomeDialog.dispose());
	}

	@Test
	void newWindowCascadesAndClosingItReturnsToTheFirst() throws Exception {
		Running.start();
		WindowManager manager = WindowManager.getInstance();
		MainWindow first = manager.getActiveWindow();
		// Setting the field directly decides which window counts as active, whatever has focus.
		manager.activeWindow = first;
		SwingUtilities.invokeAndWait(() -> first.getFrame().setLocation(100, 80));
		MainWindow[] second = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> second[0] = manager.createWindow());
		// A new window is offset by 16 pixels on each axis: (100, 80) becomes (116, 96).
		assertEquals(new Point(116, 96), second[0].getFrame().getLocation());
		manager.activeWindow = second[0];
		SwingUtilities.invokeAndWait(second[0]::close);
		assertSame(first, manager.getActiveWindow());
		// Closing the second window makes the first active again and leaves one window.
		assertEquals(1, manager.getWindows().size());
	}

	@Test
	void settingsAreSavedOnceAtExit() throws Exception {
		Main app = Running.start();
		Application.getPreferences().setBoolean("statistics_toolbar", false);
		new ShutdownTask(app).run();
		Properties saved = new Properties();
		try (java.io.FileReader in = new java.io.FileReader(Running.settingsFile)) {
			saved.load(in);
		}
		assertEquals("1.0", saved.getProperty("app_version"));
		// The saved file holds the version and the changed preference.
		assertEquals("false", saved.getProperty("statistics_toolbar"));
		Running.settingsFile.delete();
		new ShutdownTask(app).run();
		// A second shutdown run does not write the file again after it was deleted.
		assertFalse(Running.settingsFile.exists());
	}
}
