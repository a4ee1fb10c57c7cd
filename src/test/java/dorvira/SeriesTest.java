/*
 * Exercises the file-series window against the one program that Running starts for all tests.
 * series() starts it, adds a fresh folder to the active window's root folder through a
 * ColumnCommand, and writes five small text files whose names carry a number and a letter. open()
 * builds a MainFrame on the event thread from those files and that folder, then applies a name
 * pattern. The tests drive menus, the sort box, buttons and the row editor on the event thread and
 * read the frame's fields back. waitFor and approve poll for up to ten seconds (200 tries of 50
 * ms), because some effects land after the invokeAndWait that started them.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

class SeriesTest {

	/**
	 * The names are not in sorted order, so every sort the tests choose changes the list. The
	 * middle part is the slope series() writes: "run_2.5_b" gives y = 2.5x.
	 */
	static final String[] NAMES = { "run_3.5_c", "run_1.5_a", "run_2.5_b", "run_3_c", "run_2_a" };

	Environment env;
	/**
	 * JUnit makes a new instance for each test method, so each test loads into its own empty
	 * folder and can count that folder's children.
	 */
	ContainerComponent folder = new ContainerComponent();

	/** The five files, each "x y" rows with y = x times the file's number, and a folder to load into. */
	File[] series() throws Exception {
		// The program starts only once; later calls return the running instance.
		Running.start();
		env = WindowManager.getInstance().getActiveWindow().environment;
		// Adding the folder through a command puts it under the root folder and into that
		// environment's history.
		SwingUtilities.invokeAndWait(() -> new ColumnCommand(env.getRootFolder(), folder).execute());
		File dir = Files.createTempDirectory("series").toFile();
		File[] files = new File[NAMES.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(dir, NAMES[i] + ".txt");
			// split("_") on "run_2.5_b" gives ["run", "2.5", "b"], so k is 2.5 and the file reads
			// "1 2.5", "2 5.0", "3 7.5".
			double k = Double.parseDouble(NAMES[i].split("_")[1]);
			Files.writeString(files[i].toPath(), "1 " + k + "\n2 " + 2 * k + "\n3 " + 3 * k + "\n");
		}
		return files;
	}

	MainFrame open(File[] files, String pattern) throws Exception {
		// A one-element array lets the event-thread lambda hand the frame back to the test thread.
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MainFrame(env, files, folder);
			frame[0].setVisible(true);
			frame[0].patternPane.setText(pattern);
			// Calling apply directly parses the names now, without waiting for the pause that
			// typing would need.
			frame[0].apply();
		});
		return frame[0];
	}

	static List names(MainFrame frame) {
		List list = new ArrayList();
		for (FileItem item : frame.items) {
			list.add(item.getFile().getName());
		}
		return list;
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Asserts once more so that a timeout fails the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	@Test
	void menuOpensTheSeriesWindowWithChosenFilesOrEmpty() throws Exception {
		File[] files = series();
		MainWindow main = WindowManager.getInstance().getActiveWindow();
		// Clicking later leaves this thread free to find and answer the file chooser that the
		// first File item shows.
		SwingUtilities.invokeLater(((javax.swing.JMenuItem) main.fileMenu.getMenuComponent(0))::doClick);
		approve(files);
		MainFrame frame = Running.find(MainFrame.class);
		// Tab 0 is run_1.5_a. In name order, '.' sorts before '_', so "run_2.5_b.txt" comes before
		// "run_2_a.txt".
		assertEquals(5, frame.tabs.getTabCount());
		assertEquals("run_1.5_a.txt", frame.tabs.getTitleAt(0));
		assertSame(env.getRootFolder(), frame.importOptions);
		assertEquals(files[0].getParent(), env.getOpenDirectory().getPath());
		SwingUtilities.invokeAndWait(frame::dispose);
		// The second item opens the window with no files and no chooser, so the click can wait.
		SwingUtilities.invokeAndWait(((javax.swing.JMenuItem) main.fileMenu.getMenuComponent(1))::doClick);
		MainFrame empty = Running.find(MainFrame.class);
		assertEquals(0, empty.items.length);
		assertEquals("File Series: 0 files", empty.getTitle());
		SwingUtilities.invokeLater(((javax.swing.JMenuItem) empty.getJMenuBar().getMenu(0).getMenuComponent(0))::doClick);
		approve(new File[] { files[0], files[1] });
		// The tabs for the chosen files arrive after approve returns, hence the poll.
		waitFor(() -> empty.tabs.getTabCount() == 2);
		assertEquals("run_1.5_a.txt", empty.tabs.getTitleAt(0));
		SwingUtilities.invokeAndWait(empty::dispose);
	}

	/** Chooses the files in the showing file chooser. */
	static void approve(File[] files) throws Exception {
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				// Sleeps before each look so that the chooser has time to show.
				if (w instanceof JDialog && w.isShowing() && Running.find(((JDialog) w).getContentPane(), JFileChooser.class) != null) {
					chooser = Running.find(((JDialog) w).getContentPane(), JFileChooser.class);
				}
			}
		}
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// Selects the files and approves on the event thread, as a user's click would.
			c.setSelectedFiles(files);
			c.approveSelection();
		});
	}

	@Test
	void patternGivesColumnsThatSortAndTabsMove() throws Exception {
		// In "run_%f_%s.txt", %f marks a numeric field and %s a text field, giving one column of
		// each kind.
		MainFrame frame = open(series(), "run_%f_%s.txt");
		assertEquals(List.of("numeric", "text"), frame.columnTypes);
		// Character 5 of the pattern is the "f" of "%f" and character 3 is a literal "_": the
		// specifiers are bold and the rest is plain.
		assertTrue(StyleConstants.isBold(frame.patternDocument.getCharacterElement(5).getAttributes()));
		assertFalse(StyleConstants.isBold(frame.patternDocument.getCharacterElement(3).getAttributes()));
		assertEquals("run_1.5_a.txt", names(frame).get(0));
		// Before any sort the files are in name order, which puts run_2_a at index 2.
		assertEquals("run_2_a.txt", names(frame).get(2));
		// Index 1 orders by the numeric column: 1.5, 2, 2.5, 3, 3.5.
		SwingUtilities.invokeAndWait(() -> frame.sortBox.setSelectedIndex(1));
		assertEquals(List.of("run_1.5_a.txt", "run_2_a.txt", "run_2.5_b.txt", "run_3_c.txt", "run_3.5_c.txt"), names(frame));
		SwingUtilities.invokeAndWait(() -> frame.sortBox.setSelectedIndex(0));
		// Index 2 groups by the letter. Within "c", name order remains, which puts run_3.5_c ahead
		// of run_3_c.
		SwingUtilities.invokeAndWait(() -> frame.sortBox.setSelectedIndex(2));
		assertEquals(List.of("run_1.5_a.txt", "run_2_a.txt", "run_2.5_b.txt", "run_3.5_c.txt", "run_3_c.txt"), names(frame));
		// Under that order, index 2 is run_2.5_b, so its number is 2.5.
		assertEquals(2.5, frame.items[2].getNumber(0));
		// typing re-applies the pattern after a pause
		SwingUtilities.invokeAndWait(() -> {
			// "%*" fields are matched but not kept, so only the letter stays a column.
			frame.patternPane.setText("run_%*f_%s.%*s");
			frame.patternPane.dispatchEvent(new KeyEvent(frame.patternPane, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, 's'));
		});
		// The key release starts the re-apply, which comes after a pause; the poll waits for the
		// single column.
		waitFor(() -> frame.columnTypes.size() == 1);
		assertEquals("a", frame.items[0].getText(0));
		// the tables view: one tab per file, Next and Previous move through them
		SwingUtilities.invokeAndWait(frame.actionButton::doClick);
		assertTrue(frame.loaded);
		assertEquals(0, frame.tabs.getSelectedIndex());
		SwingUtilities.invokeAndWait(frame.nextButton::doClick);
		assertEquals(1, frame.tabs.getSelectedIndex());
		assertEquals(frame.items[1].getFile(), frame.currentFile);
		// The file holds three "x y" rows.
		assertEquals(3, frame.preview.getRowCount());
		SwingUtilities.invokeAndWait(frame.previousButton::doClick);
		// Two Previous clicks from tab 1 stop at tab 0, where Previous is disabled.
		SwingUtilities.invokeAndWait(frame.previousButton::doClick);
		assertEquals(0, frame.tabs.getSelectedIndex());
		assertFalse(frame.previousButton.isEnabled());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void seriesLoadsAsTablesAndAComparisonFigure() throws Exception {
		MainFrame frame = open(series(), "run_%f_%s.txt");
		// Sorting numerically first makes the tables come out in numeric order.
		SwingUtilities.invokeAndWait(() -> frame.sortBox.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(frame.loadButton::doClick);
		// Five tables and one comparison figure.
		waitFor(() -> folder.getChildCount() == 6);
		List titles = new ArrayList();
		for (int i = 0; i < 5; i++) {
			assertTrue(folder.getChild(i) instanceof Table);
			titles.add(folder.getChild(i).getTitle());
		}
		// Table titles are the file names without ".txt".
		assertEquals(List.of("run_1.5_a", "run_2_a", "run_2.5_b", "run_3_c", "run_3.5_c"), titles);
		Figure figure = (Figure) folder.getChild(5);
		List curves = figure.getGraph(0).getSeries();
		assertEquals(5, curves.size());
		assertEquals("run_2_a", ((DataCurve) curves.get(1)).getLabel().toString());
		// The curve's y data is the table's own second column object.
		assertSame(((Table) folder.getChild(1)).getColumn(1), ((DataCurve) curves.get(1)).getDataSet().getY());
		// The largest y is 3 × 3.5 = 10.5, the last row of run_3.5_c.
		assertEquals("10.5", figure.getGraph(0).getProperties().get("y_max"));
		assertFalse(frame.isDisplayable());
		// undone in one step
		SwingUtilities.invokeAndWait(env.getHistory()::undo);
		// One undo removes all six children, so the load counts as a single history step.
		assertEquals(0, folder.getChildCount());
	}

	@Test
	void fitPlotsLoadAndOkOpensTheChosenTable() throws Exception {
		File[] files = series();
		// Two files, run_1.5_a and run_2_a.
		MainFrame frame = open(new File[] { files[1], files[4] }, "run_%f_%s.txt");
		SwingUtilities.invokeAndWait(() -> {
			frame.figureBox.setSelected(false);
			frame.baselineBox.setSelected(true);
			// With the figure off and the baseline on, each file gives a table with a third,
			// baseline column and a fit plot using it: four children.
			frame.loadButton.doClick();
		});
		waitFor(() -> folder.getChildCount() == 4);
		assertEquals(3, ((Table) folder.getChild(0)).getColumnCount());
		assertSame(((Table) folder.getChild(0)).getColumn(2), ((FitPlot) folder.getChild(1)).getBaselineY());
		MainFrame second = open(files, "run_%f_%s.txt");
		SwingUtilities.invokeAndWait(() -> {
			second.actionButton.doClick();
			second.nextButton.doClick();
			second.keepCheckBox.setSelected(false);
			// Tables view, the second tab (run_2.5_b in name order), keep cleared, then the action
			// imports that tab's table and the frame is expected to close.
			second.actionButton.doClick();
		});
		// Index 4 follows the four children from the first load. The title joins the pattern's
		// fields with a space.
		assertEquals("2.5 b", folder.getChild(4).getTitle());
		assertEquals(3, ((Table) folder.getChild(4)).getRowCount());
		assertFalse(second.isDisplayable());
	}

	@Test
	void rowEditorAppliesReloadsAndKeepsASelection() throws Exception {
		MainFrame frame = open(series(), "run_%f_%s.txt");
		TablePanel panel = frame.tableSelector;
		SwingUtilities.invokeAndWait(() -> {
			panel.select(2);
			panel.fields[0].setText("9");
			// Row 2 is run_2_a. Apply writes 9 into its number and marks the frame modified.
			panel.applyButton.doClick();
		});
		assertEquals(9.0, frame.items[2].getNumber(0));
		assertTrue(frame.modified);
		SwingUtilities.invokeAndWait(() -> {
			panel.fields[1].setText("z");
			// The assertions below show the pending fields (number 9, text "z") landing on row 1,
			// where Previous moves, while row 2 keeps its letter "a".
			panel.previousButton.doClick();
		});
		assertEquals("z", frame.items[1].getText(1));
		assertEquals(9.0, frame.items[1].getNumber(0));
		assertEquals("a", frame.items[2].getText(1));
		SwingUtilities.invokeAndWait(panel.table::clearSelection);
		// Clearing leaves row 0 selected, so the editor always has a row.
		assertEquals(0, panel.table.getSelectedRow());
		// Reload parses the names again, dropping all edits and the modified flag.
		SwingUtilities.invokeAndWait(panel.reloadButton::doClick);
		assertEquals(2.0, frame.items[2].getNumber(0));
		assertEquals("b", frame.items[1].getText(1));
		assertFalse(frame.modified);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void undoFieldSpinnerSliderAndNewFolder() throws Exception {
		series();
		UndoTextField field = new UndoTextField();
		field.getDocument().insertString(0, "abc", null);
		// Undo, redo and the "ctrl Y" alias are looked up through the WHEN_IN_FOCUSED_WINDOW map
		// and run directly.
		Object undo = field.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ctrl Z"));
		field.getActionMap().get(undo).actionPerformed(null);
		assertEquals("", field.getText());
		Object redo = field.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ctrl shift Z"));
		field.getActionMap().get(redo).actionPerformed(null);
		assertEquals("abc", field.getText());
		assertEquals(redo, field.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ctrl Y")));

		SpinnerSliderPanel panel = new SpinnerSliderPanel("n");
		List events = new ArrayList();
		panel.addActionListener(events::add);
		panel.getSpinner().setValue(7);
		assertEquals(7, panel.slider.getValue());
		panel.slider.setValue(12);
		assertEquals(12, panel.getValue());
		// Setting the spinner and moving the slider each fired one event and kept the other
		// control in step.
		assertEquals(2, events.size());
		panel.setValue(3);
		// setValue on the panel updates it without firing an event.
		assertEquals(2, events.size());

		SwingUtilities.invokeAndWait(() -> MainFrame.promptNewFolder(env, folder, true));
		// The new folder takes the first free name in the test's empty folder.
		assertEquals("Folder1", folder.getChild(0).getTitle());
		assertTrue(folder.getChild(0) instanceof ContainerComponent);
	}
}
