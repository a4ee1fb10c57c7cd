/*
 * Tests that drive a new table's editor in the running application through menu items, synthetic
 * shortcut keys and dialogs, then check the grid, the table model and the undo history. newTable
 * starts the application and sets the shared fields w and h, so every test calls it before any
 * step that reads them. shown flattens the whole grid into one string, so a grid state can be
 * compared before and after transpose, undo and redo. Steps that open a dialog are driven outside
 * the edt blocks through helpers that click an item and answer or close what it opens.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableFaultsTest {

	/**
	 * Set by newTable to the active main window and its environment's history; null until newTable
	 * has run.
	 */
	MainWindow w;
	History h;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** A new table from the browser, open in its editor. */
	DataLabels newTable() throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		h = w.environment.getHistory();
		// A one-element array, because the lambda cannot assign a local variable; the view is read
		// after edt returns.
		DataLabels[] d = new DataLabels[1];
		edt(() -> {
			w.browser.createTable(w.environment.getRootFolder());
			// createTable leaves the new table's view active; if another kind of view were active,
			// this cast would throw.
			d[0] = (DataLabels) w.activeView;
		});
		return d[0];
	}

	/** Presses the key with the menu shortcut key (and more modifiers) on c. */
	static void press(Component c, int key, int modifiers) {
		// The platform's menu shortcut mask (Ctrl on most systems, Command on macOS) is always
		// or-ed in, so press(c, VK_Z, 0) sends the same chord the menus use.
		modifiers |= java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		// Only KEY_PRESSED is sent, with no character, so handlers bound to key presses react but
		// no text is typed.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	/** What the grid shows: per column its type (# or T) and its cells. */
	static String shown(DataLabels d) {
		StringBuilder b = new StringBuilder();
		// Example: two numeric columns holding 1,2,3 and 10,20,30 give "|#,1,2,3|#,10,20,30".
		for (int c = 0; c < d.grid.getColumnCount(); c++) {
			b.append(d.getTable().getColumn(c).isText() ? "|T" : "|#");
			for (int r = 0; r < d.grid.getRowCount(); r++) b.append(',').append(d.grid.getValueAt(r, c));
		}
		return b.toString();
	}

	@Test
	void transposeUndoRedoExact() throws Exception {
		DataLabels d = newTable();
		// After the last undo the grid must again have four columns: the new table's own columns
		// plus the two added here.
		edt(() -> {
			w.addColumnItem.doClick();
			w.addColumnItem.doClick();
			for (int r = 0; r < 3; r++) {
				d.grid.setValueAt("" + (r + 1), r, 0);
				d.grid.setValueAt("" + (10 * r + 10), r, 1);
			}
			String before = shown(d);
			w.transposeItem.doClick();
			String after = shown(d);
			// Row r of the filled block becomes column r, so the result has three columns of two
			// cells each.
			assertEquals("|#,1,10|#,2,20|#,3,30", after);
			h.undo();
			assertEquals(before, shown(d));
			h.redo();
			assertEquals(after, shown(d));
			// A second undo after redo must land on the same state, and the redo stays available.
			h.undo();
			assertEquals(before, shown(d));
			assertEquals(4, d.grid.getColumnCount());
			assertTrue(h.canRedo());
		});
	}

	@Test
	void transposeMovesTexts() throws Exception {
		DataLabels d = newTable();
		edt(() -> {
			TableEditorTest.select(d, 1, 1, 0, 0);
			// textItem is clicked before typing, and every column shows as text (T) after the
			// transpose, so 2.5 and -30 come back as the strings typed.
			w.textItem.doClick();
			String[][] cells = { { "1", "10" }, { "2.5", "hello" }, { "-30", "7" } };
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 2; c++) d.grid.setValueAt(cells[r][c], r, c);
			String before = shown(d);
			w.transposeItem.doClick();
			String after = shown(d);
			assertEquals("|T,1,10|T,2.5,hello|T,-30,7", after);
			// and back: the texts stand where they were typed
			w.transposeItem.doClick();
			// Transposing again restores the three rows of two cells, still in text columns.
			assertEquals("|T,1,2.5,-30|T,10,hello,7", shown(d));
			h.undo();
			assertEquals(after, shown(d));
			h.undo();
			assertEquals(before, shown(d));
		});
	}

	@Test
	void malformedFormulaIsRefused() throws Exception {
		Table t = newTable().getTable();
		// Taken before the attempt so the test can prove the refused formula added no history
		// entry.
		Command last = h.peekUndo();
		edt(() -> {
			TableEditorTest.select((DataLabels) w.activeView, 1, 1, 0, 0);
			TableEditorTest.open(w.contextMenu);
		});
		// The dialog opened by noItemItem is given the formula '2*+'; the message asserted next is
		// what the refusal shows.
		TableEditorTest.answer(w.noItemItem::doClick, c -> Running.find(c, JTextField.class).setText("2*+"));
		assertEquals("Invalid formula '2*+': Too many operators", Running.closeMessage());
		edt(() -> {
			// With no evaluator, column 1 still takes typed values: 4 is stored, and one undo
			// returns the cell to NaN.
			assertNull(t.getColumn(1).getEvaluator());
			assertSame(last, h.peekUndo());
			((DataLabels) w.activeView).grid.setValueAt("4", 0, 1);
			assertEquals(4, t.getValue(1, 0));
			h.undo();
			assertTrue(Double.isNaN(t.getValue(1, 0)));
		});
	}

	@Test
	void undoRedoAndNewTableKeys() throws Exception {
		DataLabels d = newTable();
		Table t = d.getTable();
		RootFolder root = w.environment.getRootFolder();
		edt(() -> {
			d.grid.setValueAt("5", 0, 0);
			press(d.grid, KeyEvent.VK_Z, 0);
			assertTrue(Double.isNaN(t.getValue(0, 0)));
			press(d.grid, KeyEvent.VK_Z, KeyEvent.SHIFT_DOWN_MASK);
			assertEquals(5, t.getValue(0, 0));
			int tables = root.getChildCount();
			press(d.grid, KeyEvent.VK_T, 0);
			assertEquals(tables + 1, root.getChildCount());
			assertNotSame(d, w.activeView);
			// in a figure view
			w.browser.createFigure(root);
			Component canvas = ((FigureView) w.activeView).getPlot().graph;
			// Executed on the same history the canvas shortcut undoes, so the undo gives back 5,
			// the value set in the grid.
			h.execute(new SetCellValue(t, 0, 0, 6));
			press(canvas, KeyEvent.VK_Z, 0);
			assertEquals(5, t.getValue(0, 0));
			press(canvas, KeyEvent.VK_Z, KeyEvent.SHIFT_DOWN_MASK);
			assertEquals(6, t.getValue(0, 0));
		});
	}

	@Test
	void columnPropertiesNameTheColumn() throws Exception {
		DataLabels d = newTable();
		Table t = d.getTable();
		edt(() -> {
			TableEditorTest.select(d, 1, 1, 0, 0);
			TableEditorTest.open(w.columnMenu);
			assertTrue(Arrays.asList(w.columnMenu.getMenuComponents()).contains(w.propertiesItem));
			assertTrue(w.propertiesItem.isEnabled());
		});
		TableEditorTest.answer(w.propertiesItem::doClick, c -> Running.find(c, JTextField.class).setText("Voltage"));
		edt(() -> {
			assertEquals("B - Voltage", d.grid.getColumnModel().getColumn(1).getHeaderValue());
			FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
			assertEquals("Voltage", plot.getPlotProperties().get("l_title_text"));
			h.undo();
			assertEquals("B", d.grid.getColumnModel().getColumn(1).getHeaderValue());
		});
	}

	@Test
	void exportShowsProgress(@TempDir File dir) throws Exception {
		newTable();
		Item[] it = new Item[3];
		edt(() -> {
			it[0] = MainFrame.promptNewFolder(w.environment, null, true);
			w.browser.createTable((ContainerComponent) it[0]);
			w.browser.createTable((ContainerComponent) it[0]);
			it[1] = it[0].getChild(0);
			it[2] = it[0].getChild(1);
			w.browser.getTree().selectComponent((Component2) it[0]);
		});
		// A file with the first table's title already exists, so the export stops on the
		// name-clash question while Cancel is clicked.
		Files.writeString(new File(dir, it[1].getTitle() + ".txt").toPath(), "old");
		// Queued rather than awaited, so this thread stays free to answer the chooser and the
		// question.
		SwingUtilities.invokeLater(w.exportTableItem::doClick);
		SeriesTest.approve(new File[] { dir });
		JDialog question = TablesInOutTest.optionDialog();
		ProgressDialog progress = Running.find(ProgressDialog.class);
		// Cancel stops the export before the second table
		Running.click(progress.getContentPane(), "Cancel");
		Running.click(question.getContentPane(), "Rename");
		// Polls up to 200 times 50 ms, about 10 s, for the progress dialog to close.
		for (int i = 0; i < 200 && progress.isShowing(); i++) Thread.sleep(50);
		assertFalse(progress.isShowing());
		// Rename writes the first table as 'title (1).txt' next to the old file, and the cancelled
		// export never writes the second table.
		assertTrue(new File(dir, it[1].getTitle() + " (1).txt").exists());
		assertFalse(new File(dir, it[2].getTitle() + ".txt").exists());
	}
}
