package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class TableFaultsTest {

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
		DataLabels[] d = new DataLabels[1];
		edt(() -> {
			w.browser.createTable(w.environment.getRootFolder());
			d[0] = (DataLabels) w.activeView;
		});
		return d[0];
	}

	/** What the grid shows: per column its type (# or T) and its cells. */
	static String shown(DataLabels d) {
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < d.grid.getColumnCount(); c++) {
			b.append(d.getTable().getColumn(c).isText() ? "|T" : "|#");
			for (int r = 0; r < d.grid.getRowCount(); r++) b.append(',').append(d.grid.getValueAt(r, c));
		}
		return b.toString();
	}

	@Test
	void transposeUndoRedoExact() throws Exception {
		DataLabels d = newTable();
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
			assertEquals("|#,1,10|#,2,20|#,3,30", after);
			h.undo();
			assertEquals(before, shown(d));
			h.redo();
			assertEquals(after, shown(d));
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
		Command last = h.peekUndo();
		edt(() -> {
			TableEditorTest.select((DataLabels) w.activeView, 1, 1, 0, 0);
			TableEditorTest.open(w.contextMenu);
		});
		TableEditorTest.answer(w.noItemItem::doClick, c -> Running.find(c, JTextField.class).setText("2*+"));
		assertEquals("Invalid formula '2*+': Too many operators", Running.closeMessage());
		edt(() -> {
			assertNull(t.getColumn(1).getEvaluator());
			assertSame(last, h.peekUndo());
			((DataLabels) w.activeView).grid.setValueAt("4", 0, 1);
			assertEquals(4, t.getValue(1, 0));
			h.undo();
			assertTrue(Double.isNaN(t.getValue(1, 0)));
		});
	}
}
