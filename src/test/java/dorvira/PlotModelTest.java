/*
 * Checks the project model without any views. Each test builds tables, fit plots and figures in
 * one Environment and enters them through its History, so undo can be checked afterwards. table()
 * and fitPlot() are the shared builders: fitPlot puts the plot's baseline column into the table
 * before the plot goes into the root folder. The tests cover a figure's axis range and titles,
 * deletion with undo, a fit that finds a Gaussian plus an offset, interval statistics, copying a
 * fit plot, and transposing a table.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlotModelTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts from an empty
     * Environment.
     */
    Environment env = new Environment();
    RootFolder root = env.getRootFolder();

    @BeforeAll
    static void start() throws Exception {
        Running.start(); // preferences (fonts of a fit plot) and the main window
    }

    /** A table in the project with the columns given as rows of values. */
    Table table(double[]... columns) {
        // The row count comes from the first array, so callers pass arrays of equal length; with
        // no arrays at all, columns[0] throws.
        Table t = new Table(columns.length, columns[0].length);
        t.setTitle("T");
        for (int c = 0; c < columns.length; c++) {
            // Titles c0, c1, … are what later tests see as axis titles and as the "c1-Baseline"
            // name.
            t.getColumn(c).setTitle("c" + c);
            for (int r = 0; r < columns[c].length; r++) t.setValue(c, r, columns[c][r]);
        }
        // Entering the table through the history makes it a child of root and an undoable step;
        // the deletion test expects it to be root's first child.
        env.getHistory().execute(new ColumnCommand(root, t));
        return t;
    }

    FitPlot fitPlot(Table t) {
        FitPlot plot = new FitPlot(env, t.getColumn(0), t.getColumn(1));
        // The baseline column joins t first, so a two-column table holds three columns once a fit
        // plot is made from it.
        env.getHistory().execute(new ColumnCommand(t, plot.getBaselineY()));
        env.getHistory().execute(new ColumnCommand(root, plot));
        return plot;
    }

    @Test
    void figureRangeDeleteAndUndo() {
        Table t = table(new double[] {1, 2, 3}, new double[] {-5, 0, 7});
        Figure fig = new Figure();
        fig.getGraph(0).addCurve(new DataCurve(new DataSet("a", t.getColumn(0), t.getColumn(1))));
        fig.getGraph(0).addCurve(new DataCurve(new DataSet("b", t.getIndexColumn(), t.getColumn(0))));
        env.getHistory().execute(new ColumnCommand(root, fig));
        fig.refreshPlot(0);
        PlotProperties p = fig.getGraph(0).getProperties();
        // The expected ranges 1..3 and -5..7 are the values of c0 and c1, and the titles name the
        // columns behind the first curve.
        assertEquals(Arrays.asList("1.0", "3.0", "-5.0", "7.0", "c1", "c0"), Arrays.asList(p.get("x_min"),
            p.get("x_max"), p.get("y_min"), p.get("y_max"), p.get("l_title_text"), p.get("b_title_text")));
        // a plain fit curve is refused, the insert undone
        assertThrows(RuntimeException.class, () -> fig.getGraph(0).addCurve(new FitCurve(new FormulaModel("x"))));
        assertEquals(2, fig.getSeries(0).size());
        Figure copy = fig.copy();
        assertEquals(1, copy.getGraphCount());
        assertEquals(2, copy.getSeries(0).size());

        // Deleting t pulls in both of the figure's curves as leaves because they read t's columns;
        // undo restores the table and the curves.
        DeletionPlanner plan = new DeletionPlanner(list(t));
        assertTrue(plan.hasItems());
        assertEquals(fig.getSeries(0), plan.getLeafList());
        plan.delete();
        assertEquals(list(fig), root.getChildren());
        assertEquals(0, fig.getSeries(0).size());
        env.getHistory().undo();
        assertEquals(list(t, fig), root.getChildren());
        assertEquals(2, fig.getSeries(0).size());
    }

    @Test
    void fitFindsPeakAndReportsBadFormula() throws Exception {
        // There are 101 points with x from 0 to 10 in steps of 0.1, on an exact Gaussian with
        // height 5, centre 4 and width 1.5, plus an offset of 0.5; with no noise, the standard
        // deviations come out near zero.
        double[] x = new double[101], y = new double[101];
        for (int i = 0; i < x.length; i++) {
            x[i] = i * 0.1;
            y[i] = 5 * Math.exp(-Math.pow((x[i] - 4) / 1.5, 2)) + 0.5;
        }
        FitPlot plot = fitPlot(table(x, y));
        assertEquals("c1-Baseline", plot.getBaselineY().getName());
        FormulaModel peak = new FormulaModel("a*exp(-((x-b)/c)^2)", "a", "b", "c");
        // b starts at 3, one away from the true centre of 4, so the fit has to move it.
        peak.getParameters()[1].setValue(3);
        FormulaModel offset = new FormulaModel("d", "d");
        plot.addComponent(new FitCurve(peak));
        plot.addComponent(new FitCurve(offset));
        assertEquals(2, plot.getCurveCount());

        List<Object> done = new ArrayList<>();
        FitCallback cb = new FitCallback() {
            public void fitFinished(FitPlot p, FitResult r) { done.add(r); }
            public void fitFailed(FitPlot p, Throwable e) { done.add(e); }
        };
        // join waits for the fit, so the callback has filled done before the asserts run.
        plot.startFitAll(cb).join();
        assertInstanceOf(FitResult.class, done.get(0));
        double[] fitted = {5, 4, 1.5};
        for (int i = 0; i < 3; i++) {
            assertEquals(fitted[i], peak.getParameters()[i].getValue(), 1e-4);
            assertTrue(peak.getParameters()[i].getStdDev() < 1e-3);
        }
        assertEquals(0.5, offset.getParameters()[0].getValue(), 1e-4);
        // Row 40 is x = 4.0, the peak.
        assertEquals(0, plot.getResiduals().getValue(40), 1e-4);
        // the offset subtracted: the baseline is the peak alone
        plot.getCurve(1).setActive(true);
        // At row 40 the data is 5.5; minus the offset of 0.5 that leaves 5.
        assertEquals(5, plot.getBaselineY().getValue(40), 1e-4);

        // "a*(x" has an open parenthesis; its failure arrives through fitFailed as a PlotEvent.
        FitCurve bad = new FitCurve(new FormulaModel("a*(x", "a"));
        plot.addComponent(bad);
        plot.startFitOfCurve(bad, cb).join();
        assertInstanceOf(PlotEvent.class, done.get(1));
    }

    @Test
    void intervalStatistics() {
        FitPlot plot = fitPlot(table(new double[] {0, 1, 2, 3, 4}, new double[] {1, 1, 1, 1, 1}));
        DataPoint all = (DataPoint) plot.getSumFit().getRanges().get(0);
        // With y = 1 at x = 0..4, the mean is 2, the sample variance is (4+1+0+1+4)/4 = 2.5, the
        // total of the five y values is 5 and the area over the width of 4 is 4.
        assertEquals(Arrays.asList(2.0, 2.5, 0.0, 5.0, 4.0, 5, 0, 4), Arrays.asList(all.getMean(), all.getVariance(),
            all.getSkewness(), all.getTotal(), all.getArea(), all.getSampleCount(), all.getStartIndex(), all.getEndIndex()));
        assertEquals(-1.2, all.getKurtosis(), 1e-9);
        plot.getSumFit().setRanges(list(new DataPoint(0, 1), new DataPoint(1, 4)));
        plot.setNormalized(true);
        plot.setNormalizeScale(2);
        List r = plot.getSumFit().getRanges();
        assertEquals(2.0, ((DataPoint) r.get(0)).getArea(), 1e-12);
        // With y = 1 throughout, the areas 2 and 6 are the range widths 1 and 3 times the scale of
        // 2.
        assertEquals(6.0, ((DataPoint) r.get(1)).getArea(), 1e-12);
    }

    @Test
    void copiedFitPlotHasItsOwnBaseline() {
        Table t = table(new double[] {0, 1, 2}, new double[] {3, 4, 5});
        FitPlot plot = fitPlot(t);
        plot.addComponent(new FitCurve(new FormulaModel("a", "a")));
        ItemCloner cloner = new ItemCloner();
        cloner.copyAll(list(plot));
        cloner.createCopyCommand(list(plot)).execute();
        FitPlot copy = (FitPlot) cloner.getCopy(plot);
        // The copy gets a new baseline column in the same table (the fourth) but shares the data
        // column; undo takes the table back to three columns.
        assertEquals(4, t.getColumnCount());
        assertSame(t.getColumn(3), copy.getBaselineY());
        assertNotSame(plot.getBaselineY(), copy.getBaselineY());
        assertSame(plot.getDataY(), copy.getDataY());
        assertEquals(1, copy.getCurveCount());
        assertNotSame(plot.getCurve(0).getModel().getParameters()[0], copy.getCurve(0).getModel().getParameters()[0]);
        env.getHistory().undo();
        assertEquals(3, t.getColumnCount());
    }

    @Test
    void transposeAndUndo() {
        Table t = table(new double[] {1, 2}, new double[] {3, 4}, new double[] {5, 6});
        TransposeTable.transpose(env, t);
        // shape() gives columns x rows, then the values of each column.
        assertEquals("2x3 [1.0, 3.0, 5.0] [2.0, 4.0, 6.0]", shape(t));
        env.getHistory().undo();
        assertEquals("3x2 [1.0, 2.0] [3.0, 4.0] [5.0, 6.0]", shape(t));
    }

    static String shape(Table t) {
        String s = t.getColumnCount() + "x" + t.getRowCount();
        for (int c = 0; c < t.getColumnCount(); c++) {
            // copyOf trims, or pads with null, each column's values to the row count, so every
            // column shows exactly as many values as there are rows.
            s += " " + Arrays.toString(Arrays.copyOf(t.getColumn(c).getValues().toArray(), t.getRowCount()));
        }
        return s;
    }

    /**
     * Returns a mutable, raw ArrayList, which compares equal to the model's child and series lists
     * and can be passed to setRanges.
     */
    static ArrayList list(Object... o) {
        return new ArrayList(Arrays.asList(o));
    }
}
