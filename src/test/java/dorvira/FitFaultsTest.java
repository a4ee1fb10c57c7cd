package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fit plots of two Gaussian peaks on a line, with noise, 201 rows. */
class FitFaultsTest {

	@TempDir
	File dir;

	MainWindow w;
	Table t;
	FitPlot plot;
	FitPanel p;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** Imports the table, makes its fit plot from the toolbar and adds two peaks and a line. */
	void create() throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= 200; i++) {
			double x = i * 0.05;
			s.append(String.format(Locale.ROOT, "%f %f %f%n", x, 4 * Math.exp(-Math.pow((x - 3) / 0.8, 2)) + 3 * Math.exp(-Math.pow((x - 6.5) / 1.2, 2))
				+ 0.2 * x + 1 + 0.02 * Math.sin(7.3 * i), x * 0.45));
		}
		File file = new File(dir, "peaks.txt");
		Files.writeString(file.toPath(), s);
		RootFolder root = w.environment.getRootFolder();
		edt(() -> WindowManager.openFilesInWindow(w, List.of(file), null));
		edt(() -> w.browser.openItem(t = (Table) root.getChild(root.getChildCount() - 1)));
		TableEditorTest.answer(w.toolbar.fitPlotButton::doClick, c -> {
			Running.find(c, ColumnSelectorPanel.class).setXColumn(1);
			Running.find(c, ColumnSelectorPanel.class).setYColumn(1);
		});
		plot = (FitPlot) root.getChild(root.getChildCount() - 1);
		p = ((XYPlotView) w.activeView).controls;
		TableEditorTest.answer(p.addButton::doClick, c -> Running.find(c, JTextField.class).setText("a*exp(-((x-b)/c)^2)"));
		edt(() -> {
			p.addCurve("d*exp(-((x-f)/g)^2)");
			p.addCurve("m*x+n");
		});
	}

	/**
	 * Fit All from the same start values, clicked in each of the controls at once; the parameters,
	 * their deviations and Chi².
	 */
	static double[] fitAll(FitPanel... panels) throws Exception {
		FitPanel p = panels[0];
		edt(() -> {
			Object[] start = { "3", "2.5", "1", "2", "7", "1", "0", "0.5" };
			for (int r = 0; r < start.length; r++) p.parameterTable.setValueAt(start[r], r, 1);
			for (FitPanel f : panels) f.fitAllButton.doClick();
		});
		for (FitPanel f : panels) {
			for (int i = 0; i < 200 && f.worker != null; i++) Thread.sleep(50);
		}
		double[] result = new double[17];
		edt(() -> {
			for (FitPanel f : panels) assertNull(f.worker);
			for (int r = 0; r < 8; r++) {
				result[r] = (Double) p.parameterTable.getValueAt(r, 1);
				result[8 + r] = (Double) p.parameterTable.getValueAt(r, 2);
			}
			result[16] = p.plot.getFitResult().getChiSquare();
		});
		return result;
	}

	/**
	 * Ten fits with the view open (painting while the fit runs) equal the fit with it closed, with
	 * standard deviations; a fit clicked in the view's and the properties window's controls at once
	 * runs after the other and ends at the same optimum.
	 */
	@Test
	void fitsWithTheViewOpenEqualTheFitWithItClosed() throws Exception {
		create();
		double[][] open = new double[10][];
		for (int k = 0; k < 10; k++) open[k] = fitAll(p);
		CurveComponentDialog[] d = new CurveComponentDialog[1];
		edt(() -> {
			((XYPlotView) w.activeView).frame.doDefaultCloseAction();
			d[0] = (CurveComponentDialog) w.browser.openWindowFor(plot);
		});
		double[] closed = fitAll(d[0].controls);
		for (int r = 8; r < 16; r++) assertTrue(closed[r] > 1e-4, "std. dev. " + closed[r]);
		for (int k = 0; k < 10; k++) assertArrayEquals(closed, open[k], 0);
		edt(() -> w.browser.openItem(plot));
		double[] both = fitAll(((XYPlotView) w.activeView).controls, d[0].controls);
		edt(d[0]::dispose);
		assertArrayEquals(closed, both, 1e-6);
	}

	/** The active view's plot painted. */
	BufferedImage paintView(String name) throws Exception {
		ExportTool tool = Running.find(w.activeView.panel, ExportTool.class);
		BufferedImage image = new BufferedImage(tool.getWidth(), tool.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			Graphics2D g = image.createGraphics();
			tool.paint(g);
			g.dispose();
		});
		PlotViewTest.save(image, name);
		return image;
	}

	/** The pixels of the view's plot that pass test, in the column of data x. */
	int column(double x, IntPredicate test) throws Exception {
		BufferedImage image = paintView("fit-intervals");
		PlotCanvas2 axes = ((XYPlotView) w.activeView).getPlot().getCanvas().getActiveCanvas();
		return PlotViewTest.within(image, new Rectangle((int) Math.round(axes.xToPixel(x)) - 1, 0, 3, image.getHeight()), test);
	}

	/** Ticked in Fit Plot Properties, the view draws the interval's integral, its mean (red) and spread (blue); unticked, they go. */
	@Test
	void intervalsShowIntegralsMeanAndSpread() throws Exception {
		create();
		DataPoint range = (DataPoint) plot.getSumFit().getRanges().get(0);
		String integral = NumberFormatter.getDefault().format(range.getArea());
		ExportTool tool = ((XYPlotView) w.activeView).getPlot();
		CurveComponentDialog[] d = new CurveComponentDialog[1];
		edt(() -> d[0] = (CurveComponentDialog) w.browser.openWindowFor(plot));
		for (boolean shown : new boolean[] { true, false }) {
			edt(() -> {
				d[0].controls.integralsBox.doClick();
				d[0].controls.meanBox.doClick();
			});
			assertEquals(shown, column(range.getMean(), PlotViewTest.red) > 100);
			assertEquals(shown, column(range.getMean() + range.getSpread(), PlotViewTest.blue) > 100);
			assertEquals(shown, PlotViewTest.texts(tool).contains(integral));
		}
		edt(d[0]::dispose);
	}

	/** X from the Axis menu, Y in Fit Plot Properties: the view's axes span the new data, the data curve is named after the new y. */
	@Test
	void newColumnsSetAxesAndLabel() throws Exception {
		create();
		PlotCanvas2 axes = ((XYPlotView) w.activeView).getPlot().getCanvas().getActiveCanvas();
		TableEditorTest.answer(w.xAxisItem::doClick, c -> Running.find(c, ColumnComboBox.class).selectColumn(t.getColumn(2)));
		paintView("fit-new-x");
		assertEquals(4.5, axes.getDataBounds().getMaxX(), 1e-9);
		edt(() -> {
			t.getColumn(0).setTitle("Time");
			CurveComponentDialog d = (CurveComponentDialog) w.browser.openWindowFor(plot);
			d.yColumn.setSelectedItem(0);
			d.dispose();
		});
		paintView("fit-new-y");
		assertEquals(10, axes.getDataBounds().getMaxY(), 1e-9);
		assertEquals(0, axes.getDataBounds().getMinY(), 1e-9);
		assertEquals("peaks Time", plot.getDataCurve().getLabel().toString());
	}

	/** A fitted peak pasted alone into a new figure: the figure's axes span its fit plot's data, the peak is in view. */
	@Test
	void figureOfALinkedFitCurveShowsIt() throws Exception {
		create();
		fitAll(p);
		edt(() -> {
			RootFolder root = w.environment.getRootFolder();
			w.browser.createFigure(root);
			Figure fig = (Figure) root.getChild(root.getChildCount() - 1);
			PlotPropertiesDialog d = (PlotPropertiesDialog) w.browser.openWindowFor(fig);
			for (int r = 0; r < d.curveTree.getRowCount(); r++) {
				if (((DefaultMutableTreeNode) d.curveTree.getPathForRow(r).getLastPathComponent()).getUserObject() == plot.getCurve(0))
					d.curveTree.setSelectionRow(r);
			}
			d.pasteCurves();
			d.dispose();
			w.browser.openItem(fig);
		});
		BufferedImage image = paintView("fit-curve-figure");
		ExportTool tool = ((FigureView) w.activeView).getPlot();
		Bounds b = tool.getCanvas().getActiveCanvas().getDataBounds();
		double[] y = IntStream.range(0, 201).mapToDouble(r -> t.getValue(1, r)).sorted().toArray();
		assertArrayEquals(new double[] { 0, 10, y[0], y[200] }, new double[] { b.getMinX(), b.getMaxX(), b.getMinY(), b.getMaxY() });
		assertTrue(PlotViewTest.at(image, tool, 3, 4, rgb -> (rgb & 255) < 128 && (rgb >> 8 & 255) < 128 && (rgb >> 16 & 255) < 128));
	}
}
