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

/** Fitting from the window: a Gaussian peak 5*exp(-((x-4)/1.5)^2) on the line 0.3*x+1, with some noise; two peaks on a line. */
class FitWindowTest {

	@TempDir
	File dir;

	MainWindow w;
	Table t;
	FitPlot plot;
	FitPanel p;

	static void edt(WorkspaceTest.Step s) throws Exception {
		WorkspaceTest.edt(s);
	}

	/** Imports the text as the table file name, opens it and makes its fit plot of columns 1 and 2 from the toolbar. */
	void importFitPlot(String name, CharSequence text) throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		RootFolder root = w.environment.getRootFolder();
		edt(() -> WindowManager.openFilesInWindow(w, List.of(file), null));
		edt(() -> w.browser.openItem(t = (Table) root.getChild(root.getChildCount() - 1)));
		TableEditorTest.answer(w.toolbar.fitPlotButton::doClick, c -> {
			Running.find(c, ColumnSelectorPanel.class).setXColumn(1);
			Running.find(c, ColumnSelectorPanel.class).setYColumn(1);
		});
		plot = (FitPlot) root.getChild(root.getChildCount() - 1);
		p = ((XYPlotView) w.activeView).controls;
	}

	/** Imports the table, makes its fit plot from the toolbar and adds a Gaussian and a line with starting values. */
	void createWithCurves(boolean curves) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= 100; i++) {
			double x = i * 0.1;
			s.append(String.format(Locale.ROOT, "%f %f%n", x, 5 * Math.exp(-Math.pow((x - 4) / 1.5, 2)) + 0.3 * x + 1 + 0.01 * Math.sin(7.3 * i)));
		}
		importFitPlot("peak.txt", s);
		if (!curves) return;
		TableEditorTest.answer(p.addButton::doClick, c -> Running.find(c, JTextField.class).setText("a*exp(-((x-b)/c)^2)"));
		edt(() -> {
			p.addCurve("m*x+n");
			Object[] start = { "4", "3.5", "1", "0", "0.5" };
			for (int r = 0; r < 5; r++) p.parameterTable.setValueAt(start[r], r, 1);
		});
	}

	/** Two Gaussian peaks on a line, with noise, 201 rows, and x*0.45: its fit plot with two peaks and a line. */
	void createTwoPeaks() throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= 200; i++) {
			double x = i * 0.05;
			s.append(String.format(Locale.ROOT, "%f %f %f%n", x, 4 * Math.exp(-Math.pow((x - 3) / 0.8, 2)) + 3 * Math.exp(-Math.pow((x - 6.5) / 1.2, 2))
				+ 0.2 * x + 1 + 0.02 * Math.sin(7.3 * i), x * 0.45));
		}
		importFitPlot("peaks.txt", s);
		TableEditorTest.answer(p.addButton::doClick, c -> Running.find(c, JTextField.class).setText("a*exp(-((x-b)/c)^2)"));
		edt(() -> {
			p.addCurve("d*exp(-((x-f)/g)^2)");
			p.addCurve("m*x+n");
		});
	}

	/** A new figure with the plot's first fit curve pasted in through Figure Properties; on the event thread. */
	Figure figureOfFirstCurve() {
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
		return fig;
	}

	void fitAll() throws Exception {
		edt(p.fitAllButton::doClick);
		for (int i = 0; i < 200 && p.worker != null; i++) Thread.sleep(50);
		edt(() -> assertNull(p.worker));
	}

	@Test
	void createFitPlotOpensItsView() throws Exception {
		createWithCurves(false);
		assertSame(t.getColumn(0), plot.getDataX());
		assertSame(t.getColumn(1), plot.getDataY());
		assertSame(plot, ((XYPlotView) w.activeView).getFitPlot());
		assertSame(plot.getBaselineY(), t.getColumn(2));
	}

	@Test
	void curvesSumAndSubtract() throws Exception {
		createWithCurves(true);
		edt(() -> {
			assertEquals(List.of("a", "b", "c", "m", "n"), List.of(0, 1, 2, 3, 4).stream().map(r -> p.parameterTable.getValueAt(r, 0)).toList());
			assertEquals(4 + 0.5, plot.getSumCurve().getModel().evaluate(3.5), 1e-12);
			// the line subtracted goes into the baseline column, then back
			p.curveTable.setValueAt(true, 1, 2);
			assertEquals(t.getValue(1, 40) - 0.5, plot.getBaselineY().getValue(40), 1e-12);
			assertEquals(4 * Math.exp(-0.25), plot.getSumCurve().getModel().evaluate(4), 1e-12);
			p.curveTable.setValueAt(false, 1, 2);
			assertEquals(t.getValue(1, 40), plot.getBaselineY().getValue(40), 1e-12);
			p.curveTable.setRowSelectionInterval(1, 1);
			p.removeButton.doClick();
			assertEquals(1, plot.getCurveCount());
			w.environment.getHistory().undo();
			assertEquals(2, plot.getCurveCount());
		});
	}

	@Test
	void fitReportsParametersAndFailures() throws Exception {
		createWithCurves(true);
		fitAll();
		double[] truth = { 5, 4, 1.5, 0.3, 1 };
		edt(() -> {
			for (int r = 0; r < 5; r++) {
				assertEquals(truth[r], (Double) p.parameterTable.getValueAt(r, 1), 0.01);
				double sd = (Double) p.parameterTable.getValueAt(r, 2);
				assertTrue(sd > 0 && sd < 0.01, "std. dev. " + sd);
			}
			assertTrue(p.status.getText().contains("101 points"));
		});
		TableEditorTest.answer(p.addButton::doClick, c -> Running.find(c, JTextField.class).setText("a*(x"));
		edt(() -> p.curveTable.setRowSelectionInterval(2, 2));
		edt(p.fitCurveButton::doClick);
		assertTrue(Running.closeMessage().contains("Invalid formula 'a*(x'"));
	}

	@Test
	void statisticsAndResiduals() throws Exception {
		createWithCurves(true);
		fitAll();
		edt(() -> {
			p.curveTable.setValueAt(true, 1, 2);
			// the peak alone: its mean, its spread (1.5/sqrt 2) and its integral (5*1.5*sqrt pi)
			assertEquals(4, (Double) p.statisticsTable.getValueAt(0, 2), 1e-3);
			assertEquals(1.5 / Math.sqrt(2), (Double) p.statisticsTable.getValueAt(0, 3), 1e-2);
			assertEquals(5 * 1.5 * Math.sqrt(Math.PI), (Double) p.statisticsTable.getValueAt(0, 7), 0.05);
			p.statisticsTable.setValueAt("5", 0, 0);
			p.addIntervalButton.doClick();
			p.relativeBox.doClick();
			assertEquals(1, (Double) p.statisticsTable.getValueAt(0, 7), 1e-12);
			p.residualsButton.doClick();
			assertEquals(4, t.getColumnCount());
			assertTrue(t.getColumn(3).getName().endsWith("-Residuals"));
			assertEquals(0.01 * Math.sin(7.3 * 40), t.getValue(3, 40), 2e-3);
		});
	}

	@Test
	void propertiesWindowSetsColumnsAndOptions() throws Exception {
		createWithCurves(false);
		edt(() -> {
			CurveComponentDialog d = (CurveComponentDialog) w.browser.openWindowFor(plot);
			d.xColumn.setSelectedItem(1);
			assertSame(t.getColumn(1), plot.getDataX());
			d.controls.integralsBox.doClick();
			d.controls.meanBox.doClick();
			assertTrue(plot.isShowIntegrals() && plot.isShowMeanAndStdDev());
			d.dispose();
		});
	}

	@Test
	void fitCurveInFigureFollowsTheFit() throws Exception {
		createWithCurves(true);
		fitAll();
		LinkedCurve[] link = new LinkedCurve[1];
		edt(() -> {
			Figure fig = figureOfFirstCurve();
			link[0] = (LinkedCurve) fig.getGraph().getSeries().get(0);
			assertSame(plot.getCurve(0), link[0].getCurve());
			for (int r = 0; r <= 100; r++) t.setValue(1, r, 2 * t.getValue(1, r));
			t.getColumn(1).notifyChanged();
		});
		fitAll();
		assertEquals(10, link[0].getModel().evaluate(4), 0.05);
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
		createTwoPeaks();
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
		AxesCanvas axes = ((XYPlotView) w.activeView).getPlot().getCanvas().getActiveCanvas();
		return PlotViewTest.within(image, new Rectangle((int) Math.round(axes.xToPixel(x)) - 1, 0, 3, image.getHeight()), test);
	}

	/** Ticked in Fit Plot Properties, the view draws the interval's integral, its mean (red) and spread (blue); unticked, they go. */
	@Test
	void intervalsShowIntegralsMeanAndSpread() throws Exception {
		createTwoPeaks();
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
		createTwoPeaks();
		AxesCanvas axes = ((XYPlotView) w.activeView).getPlot().getCanvas().getActiveCanvas();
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
		createTwoPeaks();
		fitAll(p);
		edt(() -> w.browser.openItem(figureOfFirstCurve()));
		BufferedImage image = paintView("fit-curve-figure");
		ExportTool tool = ((FigureView) w.activeView).getPlot();
		Bounds b = tool.getCanvas().getActiveCanvas().getDataBounds();
		double[] y = IntStream.range(0, 201).mapToDouble(r -> t.getValue(1, r)).sorted().toArray();
		assertArrayEquals(new double[] { 0, 10, y[0], y[200] }, new double[] { b.getMinX(), b.getMaxX(), b.getMinY(), b.getMaxY() });
		assertTrue(PlotViewTest.at(image, tool, 3, 4, rgb -> (rgb & 255) < 128 && (rgb >> 8 & 255) < 128 && (rgb >> 16 & 255) < 128));
	}
}
