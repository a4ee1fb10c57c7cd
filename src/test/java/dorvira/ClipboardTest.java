/*
 * Drives the running application through its main window to check copy, cut and paste of project
 * items and curves, curve names across save and open, a failed Save As, and tree renames. start
 * creates a shared table t in the active window's project. figure and fitPlot add items built from
 * t's columns through the history. view opens and paints an item's canvas, and treeCopyPaste,
 * focused and key act as the user. Every test calls start first, because the fields are set only
 * there.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/** Cut, copy and paste of figures, fit plots and curves; names across save and open, Save As, renames. */
class ClipboardTest {

	MainWindow w;
	RootFolder root;
	History h;
	Table t;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** The main window's project with a table t of x = 0..4, x² and 5 - x. */
	void start() throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		root = w.environment.getRootFolder();
		h = w.environment.getHistory();
		edt(() -> {
			// Three columns by five rows; row r holds r, r*r and 5 - r, so for example row 3 holds
			// 3, 9 and 2.
			t = new Table(3, 5);
			for (int r = 0; r < 5; r++) {
				t.setValue(0, r, r);
				t.setValue(1, r, r * r);
				t.setValue(2, r, 5 - r);
			}
			t.getColumn(1).setTitle("y");
			// Added through the history, so undo can remove it just as it would a user's addition.
			h.execute(new ColumnCommand(root, t));
		});
	}

	/** A figure of t's two curves in the project. */
	Figure figure() {
		Figure f = new Figure();
		// y takes the values 1 and 2, giving a curve of x against x² and one of x against 5 - x;
		// both read t's own columns.
		for (int y = 1; y < 3; y++) f.getGraph().addCurve(new DataCurve(new DataSet("d", t.getColumn(0), t.getColumn(y))));
		h.execute(new ColumnCommand(root, f));
		return f;
	}

	/** A fit plot of t's x and x² with a fit curve, made as Create Fit Plot does. */
	FitPlot fitPlot() {
		FitPlot p = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
		p.addComponent(new FitCurve(new FormulaModel("a*x^2", "a")));
		CompoundCommand c = new CompoundCommand("Creating Fit Plot");
		// The baseline column goes into t within the same compound command as the plot, so a
		// single undo removes both.
		c.add(new AddColumn(t, p.getBaselineY()));
		c.add(new ColumnCommand(root, p));
		c.execute();
		return p;
	}

	/** The plot's view, opened; it draws the page. */
	PlotCanvas view(PlotBase plot) {
		w.browser.openItem(plot);
		Fitter v = w.findFitter(plot);
		// A figure view and a fit-plot view hold their plot differently, hence the two casts.
		PlotCanvas canvas = (v instanceof FigureView ? ((FigureView) v).getPlot() : ((XYPlotView) v).getPlot()).getCanvas();
		// A zero width would mean no layout, and the BufferedImage below cannot be created with a
		// zero size.
		assertTrue(canvas.getWidth() > 0, "laid out");
		canvas.paint(new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		return canvas;
	}

	/** Copies (or cuts) the item in the tree, then pastes it with the root selected; returns the pasted item. */
	Item treeCopyPaste(Item item, int action) throws Exception {
		ProjectTree tree = w.browser.getTree();
		TransferHandler th = tree.getTransferHandler();
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The item is selected first because exportToClipboard works on the tree's selection; the
		// root is then selected so the paste lands in it.
		tree.selectComponent(item);
		th.exportToClipboard(tree, clip, action);
		tree.selectComponent(root);
		assertTrue(th.importData(new TransferHandler.TransferSupport(tree, clip.getContents(null))));
		// The pasted item is taken to be the root's last child.
		return root.getChild(root.getChildCount() - 1);
	}

	/** Runs s with c as the focused component, as a click into c makes it (the licence dialog holds the real focus). */
	static void focused(Component c, WorkspaceTest.Step s) throws Exception {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Installs a manager whose permanent focus owner is always c, so any code that asks for
		// the focus owner sees c.
		edt(() -> KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
			@Override
			public Component getPermanentFocusOwner() {
				return c;
			}
		}));
		try {
			edt(s);
		}
		finally {
			// Runs in finally, so the original manager comes back even when the step throws.
			edt(() -> KeyboardFocusManager.setCurrentKeyboardFocusManager(manager));
		}
	}

	/** The menu key with code pressed on c. */
	static void key(Component c, int code) {
		// Uses the platform's menu shortcut mask (Ctrl or Command), so VK_C, for example, acts as
		// the copy shortcut.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void pastedFigureAndFitPlotAreWholeCopies() throws Exception {
		start();
		edt(() -> {
			Figure f = figure();
			Figure copy = (Figure) treeCopyPaste(f, TransferHandler.COPY);
			assertNotSame(f, copy);
			assertEquals(2, copy.getGraph().getChildCount());
			assertNotSame(f.getGraph(), copy.getGraph());
			// The pasted figure has its own graph, but its curves still read t's columns.
			assertSame(t.getColumn(2), ((DataCurve) copy.getGraph().getChild(1)).getDataSet().getY());
			view(copy);
			h.undo();
			assertFalse(copy.isAttached());
			// a cut fit plot is gone until pasted back, whole: its fit curve and a baseline column of its own
			FitPlot p = fitPlot();
			int columns = t.getColumnCount();
			// MOVE is a cut, which detaches the original p.
			FitPlot back = (FitPlot) treeCopyPaste(p, TransferHandler.MOVE);
			assertFalse(p.isAttached());
			assertEquals(1, back.getCurveCount());
			assertEquals("a*x^2", ((FormulaModel) back.getCurve(0).getModel()).getFormula());
			assertSame(t.getColumn(1), back.getDataY());
			assertSame(t, back.getBaselineY().getContainer());
			// The cut removed p's baseline column and the paste added a new one, so t's column
			// count is back to what it was before the cut.
			assertEquals(columns, t.getColumnCount());
			view(back);
			// The first undo removes the pasted plot; the second undoes the cut and reattaches p.
			h.undo();
			assertFalse(back.isAttached());
			h.undo();
			assertTrue(p.isAttached());
		});
	}

	@Test
	void editKeysCutCopyAndPasteInTheFocusedView() throws Exception {
		start();
		Figure[] f = new Figure[2];
		PlotCanvas[] c = new PlotCanvas[2];
		edt(() -> {
			for (int i = 0; i < 2; i++) f[i] = figure();
			c[0] = view(f[0]);
			((CurveEvent) f[0].getGraph().getChild(0)).setSelected(true);
		});
		// Copies with the first curve of f[0] selected; pasting into f[1] then gives it a third
		// curve.
		focused(c[0], () -> key(c[0], KeyEvent.VK_C));
		edt(() -> c[1] = view(f[1]));
		focused(c[1], () -> key(c[1], KeyEvent.VK_V));
		assertEquals(3, f[1].getGraph().getChildCount());
		edt(() -> assertEquals("Pasting", h.peekUndo().getName()));
		// Cutting the still-selected curve leaves f[0] with one curve.
		focused(c[0], () -> key(c[0], KeyEvent.VK_X));
		assertEquals(1, f[0].getGraph().getChildCount());
	}

	@Test
	void curvePastedIntoAFigureGoesIntoItsCurrentAxes() throws Exception {
		start();
		edt(() -> {
			Figure from = figure(), to = figure();
			// Adds a second axes and selects it (index 1), making it the paste target.
			to.addDefaultPlot();
			to.selectAxes(1);
			TransferHandler th = view(to).getTransferHandler();
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			((CurveEvent) from.getGraph().getChild(1)).setSelected(true);
			view(from).getTransferHandler().exportToClipboard(view(from), clip, TransferHandler.COPY);
			assertTrue(th.importData(new TransferHandler.TransferSupport(view(to), clip.getContents(null))));
			// The curve goes into axes 1 only and still reads t's third column.
			assertEquals(1, to.getGraph(1).getChildCount());
			assertSame(t.getColumn(2), ((DataCurve) to.getGraph(1).getChild(0)).getDataSet().getY());
			h.undo();
			assertEquals(0, to.getGraph(1).getChildCount());
		});
	}

	@Test
	void fitPlotKeepsItsCurveNamesAcrossSaveAndOpen() throws Exception {
		start();
		File file = File.createTempFile("fits", ".mppz");
		MainWindow[] opened = new MainWindow[1];
		FitPlot[] p = new FitPlot[1];
		edt(() -> {
			p[0] = fitPlot();
			assertTrue(w.saveTo(file));
			opened[0] = w.openFile(file);
		});
		// Finds the reopened plot at p's index in the first project, which holds because both
		// projects keep the same child order.
		FitPlot again = (FitPlot) opened[0].environment.getRootFolder().getChild(root.getChildren().indexOf(p[0]));
		// Compares the names of the first three children of each plot.
		for (int i = 0; i < 3; i++) assertEquals(p[0].getPlot().getChild(i).getName(), again.getPlot().getChild(i).getName());
		edt(opened[0]::close);
	}

	@Test
	void failedSaveAsLeavesTheProjectsName() throws Exception {
		start();
		String name = root.getName(), title = w.getFrame().getTitle();
		// Queued rather than run through edt, so this thread is free to pick up the error message
		// the save shows.
		java.awt.EventQueue.invokeLater(() -> w.saveTo(new File("/no/such/folder/p.mppz")));
		assertTrue(Running.closeMessage().startsWith("<html><b>Cannot save file:</b><br>\np.mppz: "));
		assertEquals(name, root.getName());
		assertEquals(title, w.getFrame().getTitle());
	}

	@Test
	void renameInTheTreeIsOneUndoableStep() throws Exception {
		start();
		edt(() -> {
			// Marks the history saved, so the title star and isModified reflect only the rename.
			h.setSaved();
			ProjectTree tree = w.browser.getTree();
			tree.selectComponent(t);
			tree.getModel().valueForPathChanged(tree.getSelectionPath(), "Renamed");
			assertEquals("Renamed", t.getName());
			assertTrue(w.getFrame().getTitle().endsWith(" *"));
			assertEquals("Rename", h.peekUndo().getName());
			h.undo();
			// Undo restores the earlier name and clears the modified state, since the rename was
			// the only step after setSaved.
			assertEquals("Table", t.getName());
			assertFalse(w.isModified());
		});
	}
}
