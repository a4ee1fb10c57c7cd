package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableEditorTest {

	@TempDir
	File dir;

	MainWindow w;
	History h;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** Opens the menu as a click would: its listeners fill it. */
	static void open(JMenu menu) {
		for (MenuListener l : menu.getMenuListeners()) l.menuSelected(null);
	}

	/** Runs s later, fills the option pane that it shows, then presses OK. */
	static void answer(Runnable s, Consumer<Container> fill) throws Exception {
		SwingUtilities.invokeLater(s);
		for (int i = 0; i < 200; i++) {
			for (Window win : Window.getWindows()) {
				if (win instanceof JDialog && win.isShowing() && Running.find(((JDialog) win).getContentPane(), JOptionPane.class) != null) {
					Container c = ((JDialog) win).getContentPane();
					SwingUtilities.invokeAndWait(() -> fill.accept(c));
					Running.click(c, "OK");
					edt(() -> { });
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog");
	}

	/** A table imported from a text file of three numeric columns and one text column, open in its editor. */
	DataLabels importAndOpen() throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		h = w.environment.getHistory();
		File file = new File(dir, "n.txt");
		Files.writeString(file.toPath(), "1 10 5 a\n3 30 4 b\n2 20 6 c\n");
		RootFolder root = w.environment.getRootFolder();
		SwingUtilities.invokeAndWait(() -> WindowManager.openFilesInWindow(w, List.of(file), null));
		edt(() -> { });
		Table t = (Table) root.getChild(root.getChildCount() - 1);
		edt(() -> w.browser.openItem(t));
		edt(() -> { });
		DataLabels d = (DataLabels) w.findFitter(t);
		assertSame(d, w.activeView);
		return d;
	}

	static void select(DataLabels d, int c0, int c1, int r0, int r1) {
		d.grid.setColumnSelectionInterval(c0, c1);
		d.grid.setRowSelectionInterval(r0, r1);
	}

	@Test
	void editImportedTableThroughMenusAndUndo() throws Exception {
		DataLabels d = importAndOpen();
		Table t = d.getTable();
		edt(() -> {
			assertEquals("D", d.grid.getColumnName(3));
			assertEquals("a", d.grid.getValueAt(0, 3));
			assertTrue(t.getColumn(3).isText());
			// type into cells
			d.grid.setValueAt("7.5", 0, 0);
			assertEquals(7.5, t.getValue(0, 0));
			assertEquals("7.5", d.grid.getValueAt(0, 0));
			d.grid.setValueAt("z", 1, 3);
			assertEquals("z", t.getText(3, 1));
			h.undo();
			h.undo();
			assertEquals(1, t.getValue(0, 0));
			assertEquals("b", d.grid.getValueAt(1, 3));
			// insert and remove rows
			select(d, 0, 1, 1, 2);
			open(w.contextMenu);
			assertTrue(w.insertRowsItem.isEnabled());
			w.insertRowsItem.doClick();
			assertEquals(5, d.grid.getRowCount());
			assertTrue(Double.isNaN(t.getValue(2, 1)));
			assertEquals(3, t.getValue(0, 3));
			h.undo();
			select(d, 0, 0, 0, 0);
			w.removeRowsItem.doClick();
			assertEquals(2, t.getRowCount());
			assertEquals(3, t.getValue(0, 0));
			h.undo();
			assertEquals(1, t.getValue(0, 0));
			assertEquals(3, d.grid.getRowCount());
			// convert a column to text and back
			select(d, 1, 1, 0, 2);
			open(w.contextMenu);
			assertTrue(w.numericItem.isSelected());
			w.textItem.doClick();
			assertEquals("30", t.getText(1, 1));
			open(w.contextMenu);
			assertTrue(w.textItem.isSelected());
			d.grid.setValueAt("x", 1, 1);
			w.numericItem.doClick();
			assertTrue(Double.isNaN(t.getValue(1, 1)));
			h.undo();
			h.undo();
			h.undo();
			assertFalse(t.getColumn(1).isText());
			assertEquals(30, t.getValue(1, 1));
			// sort by column A
			select(d, 0, 0, 0, 0);
			w.sortAscendingItem.doClick();
			assertEquals(20, t.getValue(1, 1));
			assertEquals("c", t.getText(3, 1));
			h.undo();
			assertEquals("b", d.grid.getValueAt(1, 3));
			// the window's context menu offers a formula for a column without one
			w.addColumnItem.doClick();
			assertEquals(5, t.getColumnCount());
			select(d, 1, 1, 0, 0);
			open(w.contextMenu);
			assertTrue(w.noItemItem.isEnabled());
		});
		// a formula column that follows edits
		answer(w.noItemItem::doClick, c -> Running.find(c, javax.swing.JTextField.class).setText("2*A + D"));
		edt(() -> {
			assertEquals(2 * 3 + 4, t.getValue(1, 1));
			d.grid.setValueAt("10", 1, 0);
			assertEquals(24, t.getValue(1, 1));
			assertEquals("24", d.grid.getValueAt(1, 1));
			open(w.contextMenu);
			assertEquals("= 2*A + D", w.itemDescriptionItem.getText());
			h.undo();
			assertEquals(10, t.getValue(1, 1));
			h.undo();
			assertNull(t.getColumn(1).getEvaluator());
			h.undo();
			assertEquals(4, t.getColumnCount());
			// transpose: the three numeric columns become rows
			w.transposeItem.doClick();
			assertEquals(3, t.getColumnCount());
			assertEquals(3, t.getRowCount());
			assertEquals(10, t.getValue(0, 1));
			assertEquals(3, d.grid.getColumnCount());
			h.undo();
			assertEquals(4, d.grid.getColumnCount());
			assertEquals(30, t.getValue(1, 1));
			assertEquals("c", t.getText(3, 2));
		});
	}
}
