/*
 * Drives the table editor of the running program. importAndOpen imports a three-row text file into
 * the active window, opens the new table in its DataLabels view and returns that view. The tests
 * then use context and axis menus, column choosers, a paste dialog and direct paste, checking the
 * Table and undoing through the history. Menus are filled by calling their listeners in open().
 * Dialogs that an item shows are handled by answer(), which runs the item later, waits for the
 * option pane, fills it and clicks OK. Table checks run on the event thread through edt.
 */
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
		// Listeners set the items' texts and enabled states, which the tests then read.
		for (MenuListener l : menu.getMenuListeners()) l.menuSelected(null);
	}

	/** Runs s later, fills the option pane that it shows, then presses OK. */
	static void answer(Runnable s, Consumer<Container> fill) throws Exception {
		// Run later so this thread stays free to find the pane that s shows.
		SwingUtilities.invokeLater(s);
		for (int i = 0; i < 200; i++) {
			for (Window win : Window.getWindows()) {
				if (win instanceof JDialog && win.isShowing() && Running.find(((JDialog) win).getContentPane(), JOptionPane.class) != null) {
					Container c = ((JDialog) win).getContentPane();
					SwingUtilities.invokeAndWait(() -> fill.accept(c));
					Running.click(c, "OK");
					// An empty step on the event thread lets the effects of OK settle before
					// returning.
					edt(() -> { });
					return;
				}
			}
			Thread.sleep(50);
		}
		// Reached after 200 tries of 50 ms with no pane.
		fail("no dialog");
	}

	/** A table imported from a text file of three numeric columns and one text column, open in its editor. */
	DataLabels importAndOpen() throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		h = w.environment.getHistory();
		File file = new File(dir, "n.txt");
		// Columns A 1,3,2; B 10,30,20; C 5,4,6; and text column D a,b,c.
		Files.writeString(file.toPath(), "1 10 5 a\n3 30 4 b\n2 20 6 c\n");
		RootFolder root = w.environment.getRootFolder();
		SwingUtilities.invokeAndWait(() -> WindowManager.openFilesInWindow(w, List.of(file), null));
		edt(() -> { });
		// The import appends the table as the root folder's last child.
		Table t = (Table) root.getChild(root.getChildCount() - 1);
		edt(() -> w.browser.openItem(t));
		edt(() -> { });
		DataLabels d = (DataLabels) w.findFitter(t);
		// The view found for the table must also be the active view.
		assertSame(d, w.activeView);
		return d;
	}

	static void select(DataLabels d, int c0, int c1, int r0, int r1) {
		d.grid.setColumnSelectionInterval(c0, c1);
		// Both intervals are inclusive: columns c0 to c1, rows r0 to r1.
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
			// Two rows go in at row 1 across every column, so old row 1 (A = 3) is now row 3 and
			// column C at row 1 is NaN.
			assertEquals(3, t.getValue(0, 3));
			h.undo();
			select(d, 0, 0, 0, 0);
			w.removeRowsItem.doClick();
			assertEquals(2, t.getRowCount());
			// Removing row 0 moves 3 up to the first row.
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
			// Three undos reverse the conversion to numeric, the typed "x" and the conversion to
			// text.
			h.undo();
			h.undo();
			assertFalse(t.getColumn(1).isText());
			assertEquals(30, t.getValue(1, 1));
			// sort by column A
			select(d, 0, 0, 0, 0);
			w.sortAscendingItem.doClick();
			assertEquals(20, t.getValue(1, 1));
			// Ascending by A, 1,3,2 becomes 1,2,3, so row 1 now carries B = 20 and D = "c".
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
			// Row 1 has A = 3 and D = 4 (the old C), so 2×3 + 4 = 10. After A becomes 10, 2×10 + 4
			// = 24.
			assertEquals(2 * 3 + 4, t.getValue(1, 1));
			d.grid.setValueAt("10", 1, 0);
			assertEquals(24, t.getValue(1, 1));
			assertEquals("24", d.grid.getValueAt(1, 1));
			open(w.contextMenu);
			assertEquals("= 2*A + D", w.itemDescriptionItem.getText());
			h.undo();
			// Undoing the edit of A gives 2×3 + 4 = 10 again, so the formula still follows its
			// inputs.
			assertEquals(10, t.getValue(1, 1));
			h.undo();
			assertNull(t.getColumn(1).getEvaluator());
			h.undo();
			// The third undo removes the added column.
			assertEquals(4, t.getColumnCount());
			// transpose: the four columns become rows, the text column's texts with them
			w.transposeItem.doClick();
			assertEquals(3, t.getColumnCount());
			assertEquals(4, t.getRowCount());
			assertEquals("10", t.getText(0, 1));
			// Transposed, old row 1's B value (10) is cell (0, 1) and old row 2's D value "c" is
			// cell (2, 3), both read as text.
			assertEquals("c", t.getText(2, 3));
			assertEquals(3, d.grid.getColumnCount());
			h.undo();
			assertEquals(4, d.grid.getColumnCount());
			assertEquals(30, t.getValue(1, 1));
			assertEquals("c", t.getText(3, 2));
		});
		// cut and paste through the menu act on the focused grid
		ClipboardTest.focused(d.grid, () -> {
			select(d, 0, 0, 0, 0);
			open(w.contextMenu);
			w.cutItem.doClick();
			assertTrue(Double.isNaN(t.getValue(0, 0)));
			select(d, 1, 1, 2, 2);
			w.pasteItem.doClick();
			assertEquals(1, t.getValue(1, 2));
			h.undo();
			h.undo();
			// Two undos reverse the paste and the cut.
			assertEquals(1, t.getValue(0, 0));
		});
	}

	@Test
	void axisMenuChoosesTheFitPlotsColumns() throws Exception {
		Table t = importAndOpen().getTable();
		FitPlot[] p = new FitPlot[2];
		edt(() -> {
			p[0] = new FitPlot(w.environment, t.getIndexColumn(), t.getColumn(1));
			p[1] = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
			for (FitPlot plot : p) new ColumnCommand(w.environment.getRootFolder(), plot).execute();
			w.browser.openItem(p[0]);
			open(w.axisMenu);
			assertEquals("X (index)...", w.xAxisItem.getText());
			// A plot whose X is the index column shows "(index)" and disables the X item.
			assertFalse(w.xAxisItem.isEnabled());
			w.browser.openItem(p[1]);
			open(w.axisMenu);
			assertEquals("X (Column A)...", w.xAxisItem.getText());
			assertEquals("Y (Column B)...", w.yAxisItem.getText());
			assertTrue(w.xAxisItem.isEnabled());
		});
		// Choosing item 2 makes column C the X column. The Y column stays B.
		answer(w.xAxisItem::doClick, c -> Running.find(c, ColumnComboBox.class).setSelectedItem(2));
		assertSame(t.getColumn(2), p[1].getDataX());
		assertSame(t.getColumn(1), p[1].getDataY());
	}

	@Test
	void columnChoosersPlotTheChosenColumns() throws Exception {
		DataLabels d = importAndOpen();
		Table t = d.getTable();
		RootFolder root = w.environment.getRootFolder();
		// Create Fit Plot: X <Index>, Y column C, Y error column B
		answer(w.toolbar.fitPlotButton::doClick, c -> {
			ColumnSelectorPanel columns = Running.find(c, ColumnSelectorPanel.class);
			columns.setXColumn(0);
			columns.setYColumn(2);
			columns.setYErrColumn(1);
		});
		FitPlot plot = (FitPlot) root.getChild(root.getChildCount() - 1);
		assertSame(t.getIndexColumn(), plot.getDataX());
		assertSame(t.getColumn(2), plot.getDataY());
		assertSame(t.getColumn(1), plot.getDataSet().getError1());
		// Creating the plot also added a fifth column as its baseline.
		assertSame(plot.getBaselineY(), t.getColumn(4));
		edt(() -> h.undo());
		assertEquals(4, t.getColumnCount());
		// One undo removes both the baseline column and the plot.
		assertFalse(plot.isAttached());
		// tables pasted onto a figure
		Figure figure = new Figure();
		ComponentPasteDialog[] dialog = new ComponentPasteDialog[1];
		edt(() -> dialog[0] = new ComponentPasteDialog(w.environment, List.of(t), new int[] {0, 2}, figure, 0));
		// it lists the tables, sorted by name, with their icons
		Table other = new Table(1, 1);
		other.setName("0 first");
		DataList list = new DataList(List.of(t, other));
		// The list sorts by name, so "0 first" comes ahead of t.
		assertSame(other, list.getModel().getElementAt(0));
		javax.swing.JLabel cell = (javax.swing.JLabel) list.getCellRenderer().getListCellRendererComponent(list, t, 1, false, false);
		assertSame(R.TABLE_ICON, cell.getIcon());
		assertEquals(t.getName(), cell.getText());
		assertNotNull(Running.find(dialog[0].getContentPane(), DataList.class));
		Running.click(dialog[0].getContentPane(), "Plot");
		edt(() -> {
			DataSet data = ((DataCurve) figure.getGraph(0).getSeries().get(0)).getDataSet();
			assertSame(t.getColumn(0), data.getXColumn());
			// Plot uses the given columns 0 and 2 as X and Y.
			assertSame(t.getColumn(2), data.getYColumn());
			// a chooser follows a column removed before the one it shows
			w.browser.openItem(t);
			ColumnComboBox combo = new ColumnComboBox(t, true);
			combo.selectColumn(t.getColumn(3));
			select(d, 1, 1, 0, 0);
			w.removeColumnItem.doClick();
			// The box showed column D (index 3). Removing B moves D to index 2, and the box keeps
			// the same column object.
			assertSame(t.getColumn(2), combo.getSelectedColumn());
			// Renders the shown value of the closed box (index -1) after the removal.
			combo.getRenderer().getListCellRendererComponent(new javax.swing.JList(), combo.getSelectedItem(), -1, false, false);
			h.undo();
			// After undo, the box's item is an index that again points at column 3.
			assertSame(t.getColumn(3), t.getColumn((Integer) combo.getSelectedItem()));
			// pasting a block grows the table
			select(d, 3, 3, 2, 2);
			d.paste("7\t8\n9\t10\n");
			assertEquals(5, t.getColumnCount());
			assertEquals(4, t.getRowCount());
			assertEquals("7", t.getText(3, 2));
			// A 2×2 block pasted at D, row 2, needs a fifth column and a fourth row. "7" lands in
			// the text column D, and 10 in the new column E at row 3.
			assertEquals(10, t.getValue(4, 3));
			h.undo();
			assertEquals(4, t.getColumnCount());
			// One undo removes the growth as well.
			assertEquals(3, d.grid.getRowCount());
		});
	}
}
