package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fitting from the window: a Gaussian peak 5*exp(-((x-4)/1.5)^2) on the line 0.3*x+1, with some noise. */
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

	/** Imports the table, makes its fit plot from the toolbar and adds a Gaussian and a line with starting values. */
	void createWithCurves(boolean curves) throws Exception {
		Running.start();
		w = WindowManager.getInstance().getActiveWindow();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= 100; i++) {
			double x = i * 0.1;
			s.append(String.format(Locale.ROOT, "%f %f%n", x, 5 * Math.exp(-Math.pow((x - 4) / 1.5, 2)) + 0.3 * x + 1 + 0.01 * Math.sin(7.3 * i)));
		}
		File file = new File(dir, "peak.txt");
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
		if (!curves) return;
		TableEditorTest.answer(p.addButton::doClick, c -> Running.find(c, JTextField.class).setText("a*exp(-((x-b)/c)^2)"));
		edt(() -> {
			p.addCurve("m*x+n");
			Object[] start = { "4", "3.5", "1", "0", "0.5" };
			for (int r = 0; r < 5; r++) p.parameterTable.setValueAt(start[r], r, 1);
		});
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
			assertTrue(plot.isAutoRange() && plot.isShowResiduals());
			d.dispose();
		});
	}

	@Test
	void fitCurveInFigureFollowsTheFit() throws Exception {
		createWithCurves(true);
		fitAll();
		LinkedCurve[] link = new LinkedCurve[1];
		edt(() -> {
			w.browser.createFigure(w.environment.getRootFolder());
			Figure fig = (Figure) w.environment.getRootFolder().getChild(w.environment.getRootFolder().getChildCount() - 1);
			PlotPropertiesDialog d = (PlotPropertiesDialog) w.browser.openWindowFor(fig);
			for (int r = 0; r < d.curveTree.getRowCount(); r++) {
				if (((DefaultMutableTreeNode) d.curveTree.getPathForRow(r).getLastPathComponent()).getUserObject() == plot.getCurve(0))
					d.curveTree.setSelectionRow(r);
			}
			d.pasteCurves();
			d.dispose();
			link[0] = (LinkedCurve) fig.getGraph().getSeries().get(0);
			assertSame(plot.getCurve(0), link[0].getCurve());
			for (int r = 0; r <= 100; r++) t.setValue(1, r, 2 * t.getValue(1, r));
			t.getColumn(1).notifyChanged();
		});
		fitAll();
		assertEquals(10, link[0].getModel().evaluate(4), 0.05);
	}
}
