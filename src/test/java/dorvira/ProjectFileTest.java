/*
 * Checks that files round-trip. A project saved with ProjectFile.save and opened into a new
 * Environment must describe the same tree and still link its items to one another. A figure
 * template that is written and read back must apply to another figure as one undoable step. A
 * palette that is written and read must keep its colours. describe() and colours() turn model
 * state into strings, so a whole structure is compared in one assertEquals.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectFileTest {
    /**
     * JUnit gives each test its own temporary directory for the files it writes.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception {
        Running.start(); // preferences (fonts of a fit plot)
    }

    @Test
    void savedProjectOpensAlike() throws Exception {
        Environment env = new Environment();
        ContainerComponent folder = new ContainerComponent();
        // '&' and '<' in the title check that characters special to markup survive the save.
        folder.setTitle("Runs & <1>");
        env.getRootFolder().addChild(folder);
        Table t = new Table(3, 4);
        t.setTitle("Data");
        for (int r = 0; r < 4; r++) {
            t.setValue(0, r, r);
            // The text cells hold a tab, which must come back as it was ("n\t3").
            t.setChars(1, r, ("n\t" + r).toCharArray());
        }
        t.getColumn(1).setTextMode(true);
        t.getColumn(2).setTitle("y");
        // The formula reads column 0 as a: after reopening, setting row 3 of column 0 to 4 gives
        // 4*4+1 = 17 in column 2.
        FormulaEvaluator f = new FormulaEvaluator(t.getColumn(2), new Expression("a * a + 1"), Map.of("a", 0));
        folder.addChild(t);
        env.getHistory().execute(new SetColumnEvaluator(t.getColumn(2), f));
        f.evaluate();
        FitPlot plot = new FitPlot(env, t.getColumn(0), t.getColumn(2));
        // The baseline becomes the table's fourth column, index 3, and after opening it must be
        // that same column object.
        t.addColumn(plot.getBaselineY());
        folder.addChild(plot);
        FormulaModel model = new FormulaModel("a*x^2+b", "a", "b");
        plot.addComponent(new FitCurve(model));
        model.getParameters()[1].setValue(1.5);
        model.getParameters()[1].setStdDev(0.25);
        // The value 1.5, the deviation 0.25 and the range 1..3 are checked after opening.
        model.getFit().setRanges(PlotModelTest.list(new DataPoint(1, 3)));
        Figure fig = new Figure();
        fig.setTitle("Fig");
        fig.addDefaultPlot();
        fig.getGraph(0).addCurve(new DataCurve(new DataSet("d", t.getIndexColumn(), t.getColumn(2))));
        // After opening, the linked curve must refer to the reopened plot's own curve object, not
        // to a copy.
        fig.getGraph(1).addCurve(new LinkedCurve(plot.getCurve(0)));
        ((CurveEvent) fig.getSeries(1).get(0)).getStyle().setInt("width", 2);
        fig.getGraph(1).getProperties().setString("x_max", "9.5");
        ((CurveEvent) fig.getSeries(1).get(0)).setLegend("fit \"one\"\nline 2");
        env.getRootFolder().addChild(fig);
        // After opening, the colour-map item must refer to the reopened table, and its palette is
        // named "Gray".
        fig.getGraph(0).addCurve(new PlotItem(new DataSet2(t)));
        DataLabels window = new DataLabels(env, t);
        window.setWindowState(new Rectangle(5, 6, 70, 80), true, false);
        // The window's bounds and maximized flag must come back from the file.
        env.getWindows().add(window);

        File file = new File(dir, "p.mppz");
        ProjectFile.save(env, file);
        Environment env2 = new Environment();
        ProjectFile.open(env2, file);

        assertEquals(describe(env.getRootFolder()), describe(env2.getRootFolder()));
        // The folder is root's child 0, holding the table at 0 and the fit plot at 1; the figure
        // is root's child 1.
        Table t2 = (Table) ((Item) env2.getRootFolder().getChild(0)).getChild(0);
        assertEquals("n\t3", t2.getText(1, 3));
        assertEquals("a * a + 1", ((FormulaEvaluator) t2.getColumn(2).getEvaluator()).getExpressionText());
        t2.setValue(0, 3, 4); // the formula works on
        assertEquals(17, t2.getValue(2, 3));
        FitPlot plot2 = (FitPlot) ((Item) env2.getRootFolder().getChild(0)).getChild(1);
        assertSame(t2.getColumn(3), plot2.getBaselineY());
        Variable b = plot2.getCurve(0).getModel().getParameters()[1];
        assertEquals("b 1.5 0.25", b.getName() + " " + b.getValue() + " " + b.getStdDev());
        assertEquals(3.0, ((DataPoint) plot2.getCurve(0).getModel().getFit().getRanges().get(0)).getEnd());
        Figure fig2 = (Figure) env2.getRootFolder().getChild(1);
        assertSame(plot2.getCurve(0), ((LinkedCurve) fig2.getSeries(1).get(0)).getCurve());
        assertEquals("9.5", fig2.getGraph(1).getProperties().get("x_max"));
        assertSame(t2, ((PlotItem) fig2.getSeries(0).get(1)).getModel().getGrid());
        assertEquals("Gray", ((PlotItem) fig2.getSeries(0).get(1)).getPalette().getName());
        Fitter window2 = (Fitter) env2.getWindows().get(0);
        assertSame(t2, window2.getCurve());
        assertEquals(new Rectangle(5, 6, 70, 80), new Rectangle(window2.getLocation(), window2.getSize()));
        assertTrue(window2.isMaximized());
    }

    /** What a user sees of the tree: names, values and texts of tables, curves by legend. */
    static String describe(Item item) {
        // Curves are shown by legend and style rather than by title; every item starts with its
        // simple class name.
        String s = item.getClass().getSimpleName() + " " + (item instanceof CurveEvent ? "" : item.getTitle());
        if (item instanceof Column) {
            Column c = (Column) item;
            List cells = new ArrayList();
            // Text columns contribute their texts, and other columns contribute their numbers.
            for (int r = 0; r < c.getRowCount(); r++) cells.add(c.isText() ? c.getText(r) : (Object) c.getValue(r));
            s += " " + cells;
        }
        if (item instanceof CurveEvent) {
            PlotCopy style = ((CurveEvent) item).getStyle();
            s += "'" + ((CurveEvent) item).getLegend() + "'";
            for (Object k : style.keySet()) s += " " + k + "=" + style.get(k);
        }
        // Each level of children is indented by one more space, with replace carrying the indent
        // onto every nested line.
        for (Object child : item.getChildren()) s += "\n " + describe((Item) child).replace("\n", "\n ");
        return s;
    }

    @Test
    void templateAppliesAndUndoes() throws Exception {
        Figure a = new Figure();
        a.getPageProperties().setDouble("width", 30);
        a.getPageProperties().setDouble("height", 20);
        // The template has a 30×20 page, x_max 50, posx 0.3 and curve width 3; b has a 10×10 page,
        // posx 0.1 and width 1.
        a.getGraph(0).getProperties().setString("x_max", "50.0");
        a.getGraph(0).getProperties().setString("posx", "0.3");
        DataCurve curve = new DataCurve(new DataSet("a", new Column(2), new Column(2)));
        curve.getStyle().setString("width", "3");
        a.getGraph(0).addCurve(curve);
        File file = new File(dir, "t.zip");
        TemplateWriter.writeFigureTemplate(new FigureTemplate(a), file);
        FigureTemplate template = TemplateReader.readFigureTemplate(file);

        Environment env = new Environment();
        Figure b = new Figure();
        b.getPageProperties().setDouble("width", 10);
        b.getPageProperties().setDouble("height", 10);
        b.getGraph(0).getProperties().setString("posx", "0.1");
        DataCurve other = new DataCurve(new DataSet("b", new Column(2), new Column(2)));
        other.getStyle().setString("width", "1");
        b.getGraph(0).addCurve(other);
        env.getRootFolder().addChild(b);
        ApplyOptions options = new ApplyOptions();
        // The chained assignment turns on all five options.
        options.canvas = options.layout = options.keepPositions = options.axes = options.curveLegends = true;
        template.applyWithOptions(b, options);
        // With keepPositions on, posx stays at b's 0.1 while the page, axis and curve width come
        // from the template.
        assertEquals("30.0 50.0 3 0.1", b.getPageProperties().getWidth() + " " + b.getGraph(0).getProperties().get("x_max")
            + " " + other.getStyle().get("width") + " " + b.getGraph(0).getProperties().get("posx"));
        assertEquals("Apply Figure Template", env.getHistory().peekUndo().getName());
        env.getHistory().undo();
        // One undo restores every change, since the apply is a single history step.
        assertEquals("10.0 null 1", b.getPageProperties().getWidth() + " " + b.getGraph(0).getProperties().get("x_max")
            + " " + other.getStyle().get("width"));

        File bad = new File(dir, "bad.xml");
        Files.writeString(bad.toPath(), "<Template/>");
        // A bare Template element is rejected with a message ending "No Canvas style".
        Exception e = assertThrows(Exception.class, () -> TemplateReader.readFigureTemplate(bad));
        assertTrue(e.getMessage().endsWith("No Canvas style"));
    }

    @Test
    void paletteKeepsColours() throws Exception {
        ColorMap map = new ColorMap("x", new PaletteColor(0, 0, 1, 1), new PaletteColor(1, 0, 0, 1), new PaletteColor(0, 0, 0, 0), true);
        map.addPoint(0, new PaletteColor(0.25, 0.5, 0.75, 1));
        map.addPoint(0.5, new PaletteColor(1, 1, 0, 0.5));
        File file = new File(dir, "Warm.pal");
        TemplateWriter.writePalette(map, file);
        ColorMap read = TemplateReader.readPalette(file);
        // The name read back comes from the file name "Warm", not from the "x" the map was built
        // with.
        assertEquals("Warm", read.getName());
        assertEquals(colours(map), colours(read));
    }

    static String colours(ColorMap m) {
        // The string holds the out-of-range flag, each point's value and colour, and then the
        // lower, upper and NaN colours, so one assertEquals covers them all.
        String s = m.isUseOutOfRangeColors() + "";
        for (int i = 0; i < m.getPointCount(); i++) s += " " + m.getPointValue(i) + rgba(m.getPoint(i));
        return s + rgba(m.getLower()) + rgba(m.getUpper()) + rgba(m.getNaN());
    }

    static String rgba(PaletteColor c) {
        return " " + c.getRed() + "/" + c.getGreen() + "/" + c.getBlue() + "/" + c.getAlpha();
    }
}
