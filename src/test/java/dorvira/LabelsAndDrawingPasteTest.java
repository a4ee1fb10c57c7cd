package dorvira;

import static dorvira.DrawingTest.*;
import static dorvira.ViewInputTest.*;
import static java.awt.event.InputEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fit curves' labels in the readout and in the tree's Used in menu; drawings and parts of the axes copied, cut and pasted in figure views; a baseline column's name across save and open. */
class LabelsAndDrawingPasteTest {

	@TempDir
	File dir;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** FitWindowTest's peak, its fit plot with a Gaussian and a line added from the fit controls; the plot's view is the one under the pointer. */
	FitWindowTest fitPlot() throws Exception {
		FitWindowTest f = new FitWindowTest();
		f.dir = dir;
		f.createWithCurves(true);
		w = f.w;
		tool = ((XYPlotView) w.activeView).getPlot();
		settle();
		return f;
	}

	/** The status bar's text with the pointer moved to data (x, y). */
	static String readout(double x, double y) throws Exception {
		for (int i = 0; i < 2; i++) mouse(MOUSE_MOVED, at(x, y), 0, 0);
		return tool.statusBar.getText();
	}

	/** The texts of the Used in menu that a right-click on the item in the project tree opens, submenus included. */
	static List usedIn(Item item) throws Exception {
		ProjectTree tree = w.browser.getTree();
		List texts = new ArrayList();
		edt(() -> {
			tree.selectComponent(item);
			Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, MOUSE_PRESSED, 0, BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, BUTTON3));
			for (Window win : Window.getWindows()) {
				JPopupMenu popup = win.isShowing() ? Running.find(win, JPopupMenu.class) : null;
				if (popup == null || popup.getInvoker() != tree) continue;
				for (Component c : popup.getComponents()) if (c instanceof JMenu && "Used in".equals(((JMenu) c).getText())) texts(((JMenu) c), texts);
				popup.setVisible(false);
			}
		});
		return texts;
	}

	static void texts(JMenu menu, List texts) {
		for (Component c : menu.getMenuComponents()) {
			texts.add(((JMenuItem) c).getText());
			if (c instanceof JMenu) texts((JMenu) c, texts);
		}
	}

	/** Runs the transfer action (cut, copy or paste) on the view's canvas. */
	static void transfer(PlotCanvas canvas, Action action) throws Exception {
		edt(() -> action.actionPerformed(new ActionEvent(canvas, 0, (String) action.getValue(Action.NAME))));
	}

	@Test
	void readoutNamesEachFitCurve() throws Exception {
		FitWindowTest f = fitPlot();
		// with n = 2, at x = 4.5 the line is 2, the Gaussian 4/e and their sum 2 + 4/e
		edt(() -> f.p.parameterTable.setValueAt("2", 4, 1));
		settle();
		String[] names = { "m*x+n", "a*exp(-((x-b)/c)^2)", "Fit Sum" };
		double[] y = { 2, 4 / Math.E, 2 + 4 / Math.E };
		for (int i = 0; i < 3; i++) {
			String text = readout(4.5, y[i]);
			assertTrue(text.contains(names[i] + ": Y("), text);
		}
	}

	@Test
	void usedInListsTheFigureOfPastedFitCurves() throws Exception {
		FitWindowTest f = fitPlot();
		// the sum curve copied in the fit plot's view and pasted by Ctrl+V into a figure that
		// Figure Properties' Paste gave the Gaussian
		PlotCanvas fitView = tool.getCanvas();
		edt(() -> f.plot.getSumCurve().setSelected(true));
		ClipboardTest.focused(fitView, () -> ClipboardTest.key(fitView, KeyEvent.VK_C));
		Figure[] fig = new Figure[1];
		edt(() -> {
			w.browser.openItem(fig[0] = f.figureOfFirstCurve());
			tool = ((FigureView) w.activeView).getPlot();
		});
		settle();
		PlotCanvas figureView = tool.getCanvas();
		ClipboardTest.focused(figureView, () -> ClipboardTest.key(figureView, KeyEvent.VK_V));
		assertEquals(2, fig[0].getGraph().getSeries().size());
		settle();
		assertTrue(readout(3.5, 4).contains(" / a*exp(-((x-b)/c)^2): Y("), tool.statusBar.getText());
		String gaussian = "'a*exp(-((x-b)/c)^2)' in '" + fig[0].getName() + "'";
		List ofPlot = usedIn(f.plot), ofTable = usedIn(f.t);
		assertTrue(ofPlot.containsAll(List.of(gaussian, "'Fit Sum' in '" + fig[0].getName() + "'")), ofPlot.toString());
		assertTrue(ofTable.contains(gaussian), ofTable.toString());
	}

	/** Opens figure two and then figure one, each with t's two curves; two's canvas. */
	static PlotCanvas openBoth(Figure one, Figure two) throws Exception {
		ViewInputTest.start();
		open(two);
		PlotCanvas second = tool.getCanvas();
		ViewInputTest.start();
		open(one);
		return second;
	}

	@Test
	void drawingsCopiedOrCutPasteIntoFigures() throws Exception {
		Figure one = new Figure(), two = new Figure();
		PlotCanvas second = openBoth(one, two);
		ArrowLine rect = DrawingSelectionTest.draw(one, 4, 250, 200), text = DrawingSelectionTest.draw(one, 1, 420, 200);
		edt(() -> text.setString("text", "Peak"));
		click(new Point(2, 2), 1);
		drag(page(180, 150), page(490, 250), BUTTON1_DOWN_MASK);
		PlotCanvas first = tool.getCanvas();
		History h = w.environment.getHistory();
		// a copy pastes into the same figure and into another, each one undoable step
		transfer(first, TransferHandler.getCopyAction());
		transfer(first, TransferHandler.getPasteAction());
		assertEquals(4, drawings(one).size());
		edt(h::undo);
		assertEquals(List.of(rect, text), drawings(one));
		edt(h::redo);
		assertEquals(4, drawings(one).size());
		transfer(second, TransferHandler.getPasteAction());
		Set texts = new HashSet();
		for (Object d : drawings(two)) texts.add(((ArrowLine) d).getType() + ":" + ((ArrowLine) d).getString("text"));
		assertEquals(Set.of(rect.getType() + ":" + rect.getString("text"), "text:Peak"), texts);
		edt(h::undo);
		assertTrue(drawings(two).isEmpty());
		// a cut one moves
		click(new Point(2, 2), 1);
		drag(page(180, 150), page(330, 250), BUTTON1_DOWN_MASK);
		assertNotNull(entity(rect));
		transfer(first, TransferHandler.getCutAction());
		assertFalse(drawings(one).contains(rect));
		transfer(second, TransferHandler.getPasteAction());
		assertEquals(rect.getType(), ((ArrowLine) drawings(two).get(0)).getType());
		edt(h::undo);
		edt(h::undo);
		assertTrue(drawings(one).contains(rect));
		assertTrue(drawings(two).isEmpty());
	}

	/** The view's tick label that reads text. */
	static PlotColors tickLabel(String text) {
		for (Iterator it = tool.getCanvas().entities.iterator(); it.hasNext();) {
			PlotColors e = (PlotColors) it.next();
			if (e.getParent() instanceof LabelGroup && text.equals(e.getDrawing().get("text"))) return e;
		}
		return null;
	}

	/** Each drawing, or the drawing of each page element, as "type text@x,y" with its place on the page. */
	static Set placed(List items) {
		Set set = new HashSet();
		for (Object o : items) {
			ArrowLine d = o instanceof PlotColors ? ((PlotColors) o).getDrawing() : (ArrowLine) o;
			double[] at = o instanceof PlotColors ? new double[] { ((PlotColors) o).getOriginX(), ((PlotColors) o).getOriginY() } : new double[] { d.getX(), d.getY() };
			set.add(d.getType() + " " + d.get("text") + "@" + at[0] + "," + at[1]);
		}
		return set;
	}

	@Test
	void axesPartsCopyAsTextsWhereShownAndStayOnACut() throws Exception {
		Figure one = new Figure(), two = new Figure();
		PlotCanvas second = openBoth(one, two);
		PlotCanvas first = tool.getCanvas();
		History h = w.environment.getHistory();
		// a click on the top tick label selects the axis' labels; copied, they paste as texts where they are shown
		// (the view's elements are read on the event thread, which lays them out)
		PlotColors[] top = new PlotColors[1];
		Set shown = new HashSet();
		edt(() -> top[0] = tickLabel("35"));
		Point onTop = page(top[0].getOriginX() - 4, top[0].getOriginY() - 5);
		click(onTop, 1);
		edt(() -> shown.addAll(placed(first.getSelectedEntities())));
		assertEquals(8, shown.size());
		ClipboardTest.focused(first, () -> ClipboardTest.key(first, KeyEvent.VK_C));
		ClipboardTest.focused(first, () -> ClipboardTest.key(first, KeyEvent.VK_V));
		assertEquals(shown, placed(drawings(one)));
		edt(h::undo);
		assertTrue(drawings(one).isEmpty());
		transfer(second, TransferHandler.getPasteAction());
		assertEquals(shown, placed(drawings(two)));
		// cut alone, they stay
		click(onTop, 1);
		ClipboardTest.focused(first, () -> ClipboardTest.key(first, KeyEvent.VK_X));
		assertTrue(drawings(one).isEmpty());
		edt(() -> assertNotNull(tickLabel("35")));
		// a band over a rectangle, the top tick label and the legend cuts the rectangle and the curves
		ArrowLine rect = DrawingSelectionTest.draw(one, 4, 300, 40);
		List curves = new ArrayList(one.getGraph().getSeries());
		click(new Point(2, 2), 1);
		drag(page(50, 5), page(615, 115), BUTTON1_DOWN_MASK);
		ClipboardTest.focused(first, () -> ClipboardTest.key(first, KeyEvent.VK_X));
		assertEquals(List.of(one.getGraph()), one.getChildren());
		assertTrue(one.getGraph().getSeries().isEmpty());
		assertEquals("Cutting", h.peekUndo().getName());
		edt(() -> assertNotNull(tickLabel("35")));
		ClipboardTest.focused(first, () -> ClipboardTest.key(first, KeyEvent.VK_V));
		assertEquals(2, one.getGraph().getSeries().size());
		edt(() -> assertTrue(placed(drawings(one)).containsAll(placed(List.of(rect, top[0]))), drawings(one).toString()));
		edt(h::undo);
		edt(h::undo);
		assertEquals(List.of(one.getGraph(), rect), one.getChildren());
		assertEquals(curves, one.getGraph().getSeries());
	}

	@Test
	void openKeepsTheBaselineNameOfAColumnRenamedLater() throws Exception {
		FitWindowTest f = new FitWindowTest();
		f.dir = dir;
		f.importFitPlot("b.txt", "1 2\n2 3\n3 5\n");
		assertEquals("-Baseline", f.plot.getBaselineY().getName());
		File file = new File(dir, "b.mppz");
		MainWindow[] opened = new MainWindow[1];
		edt(() -> {
			f.w.environment.getHistory().execute(new SetColumnTitle(f.t.getColumn(1), "Signal"));
			assertTrue(f.w.saveTo(file));
			opened[0] = f.w.openFile(file);
		});
		RootFolder root = opened[0].environment.getRootFolder();
		FitPlot again = (FitPlot) root.getChild(root.getChildCount() - 1);
		assertEquals("Signal", again.getDataY().getName());
		assertEquals("-Baseline", again.getBaselineY().getName());
		assertEquals("-Baseline", again.getDataCurve().getName());
		edt(opened[0]::close);
	}
}
