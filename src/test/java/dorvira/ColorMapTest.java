/*
 * Checks that tables pasted on a figure become curves or a colour map, and that colour-map edits
 * undo, by driving the workspace's Swing views from the test thread. figure makes a new figure and
 * points the shared tool at its plot view. paste runs the project tree's copy and paste of tables
 * onto that figure, which opens the Plot Tables dialog; each test then presses Plot and inspects
 * the figure's series and axis properties. GUI work runs inside WorkspaceTest.edt, and the pixel
 * helpers paint a component into an offscreen image to read its colours. The helpers that use tool
 * need figure to have run first.
 */
package dorvira;

import static dorvira.ViewInputTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Tables pasted on a figure and plotted through Plot Tables, as curves or a colour map, and the colour map's properties. */
class ColorMapTest {

    /** A new figure of the project, given that many axes beyond its first, open in its view. */
    static Figure figure(int axes) throws Exception {
        start();
        // A one-element array lets the lambda hand the figure back, since a lambda can only read
        // effectively final locals.
        Figure[] figure = new Figure[1];
        WorkspaceTest.edt(() -> {
            RootFolder root = w.environment.getRootFolder();
            w.browser.createFigure(root);
            // createFigure appends the new figure, so it is read back as the root folder's last
            // child.
            figure[0] = (Figure) root.getChild(root.getChildCount() - 1);
            // Each ColumnCommand adds one Graph to the figure, so figure(1) gives a figure with
            // two axes.
            for (int i = 0; i < axes; i++) new ColumnCommand(figure[0], new Graph()).execute();
            // Sets the shared tool that the other helpers and the pixel checks read through
            // tool.getCanvas().
            tool = ((FigureView) w.findFitter(figure[0])).getPlot();
        });
        return figure[0];
    }

    /** Copies the tables in the project browser and pastes them on the figure: the Plot Tables dialog that opens. */
    static ComponentPasteDialog paste(Figure figure, Table... tables) throws Exception {
        // A private clipboard keeps the system clipboard out of the copy and paste.
        Clipboard clip = new Clipboard("test");
        WorkspaceTest.edt(() -> {
            ProjectTree tree = w.browser.getTree();
            List paths = new ArrayList();
            for (Table t : tables) {
                // Each table must be in the project tree before it can be selected there, so it is
                // first added to the root folder.
                new ColumnCommand(w.environment.getRootFolder(), t).execute();
                tree.selectComponent(t);
                paths.add(tree.getSelectionPath());
            }
            // All the collected paths are selected together, so a single copy carries every table
            // in argument order.
            tree.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[0]));
            tree.getTransferHandler().exportToClipboard(tree, clip, TransferHandler.COPY);
            tree.selectComponent(figure);
            // Pasting onto the selected figure opens the dialog. It is looked up after edt
            // returns, from the test thread.
            tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, clip.getContents(null)));
        });
        return Running.find(ComponentPasteDialog.class);
    }

    /**
     * A columns by rows table whose cell (i, j) holds i * j. For example, grid(10, 10) runs from 0
     * to 81, the value the colour-map test expects as its maximum.
     */
    static Table grid(int columns, int rows) {
        Table t = new Table(columns, rows);
        for (int i = 0; i < columns; i++) for (int j = 0; j < rows; j++) t.setValue(i, j, i * j);
        return t;
    }

    @Test
    void plotTablesColoursRangesAndTitlesInOneStep() throws Exception {
        Figure figure = figure(0);
        Table a = grid(3, 11), b = grid(2, 11);
        // Rows 0 to 10 put x at 0..10 in both tables. a's signal r*r/10 reaches 10 and b's
        // 3*sqrt(r) reaches about 9.49, so the expected y range is also 0 to 10.
        for (int r = 0; r <= 10; r++) {
            a.setValue(0, r, r);
            a.setValue(1, r, r * r / 10.0);
            b.setValue(0, r, r);
            b.setValue(1, r, 3 * Math.sqrt(r));
        }
        a.getColumn(0).setTitle("time");
        a.getColumn(1).setTitle("signal");
        PlotProperties p = figure.getGraph(0).getProperties();
        // The axes' property keys are saved so that, after undo, the test can check that Plot's
        // range and title keys are gone again.
        String before = p.keySet().toString();
        ComponentPasteDialog d = paste(figure, a, b);
        WorkspaceTest.edt(() -> {
            d.columns.setXColumn(1);
            d.columns.setYColumn(1);
        });
        Running.click(d.getContentPane(), "Plot");
        WorkspaceTest.edt(() -> {
            List curves = figure.getSeries(0);
            assertEquals(2, curves.size());
            assertSame(b.getColumn(1), ((DataCurve) curves.get(1)).getDataSet().getYColumn());
            assertEquals(Colors.DEFAULT_COLORS[0], ((CurveEvent) curves.get(0)).getColor());
            assertEquals(Colors.DEFAULT_COLORS[1], ((CurveEvent) curves.get(1)).getColor());
            assertEquals("0.0 10.0 0.0 10.0", p.get("x_min") + " " + p.get("x_max") + " " + p.get("y_min") + " " + p.get("y_max"));
            assertEquals("time signal", p.get("b_title_text") + " " + p.get("l_title_text"));
            // A single undo removes both curves and the axis settings, so Plot counts as one
            // history step.
            w.environment.getHistory().undo();
            assertEquals(0, figure.getSeries(0).size());
            assertEquals(before, p.keySet().toString());
        });
    }

    @Test
    void plotTablesMakesAColourMapInTheChosenAxes() throws Exception {
        Figure figure = figure(1);
        Table t = grid(10, 10);
        ComponentPasteDialog d = paste(figure, t);
        WorkspaceTest.edt(() -> {
            d.colorMap.doClick();
            // Chooses the second axes, whose series are at index 1. The assertions below check
            // that the first axes stays empty.
            d.axes.setValue(2);
        });
        Running.click(d.getContentPane(), "Plot");
        WorkspaceTest.edt(() -> {
            assertEquals(0, figure.getSeries(0).size());
            PlotItem map = (PlotItem) figure.getSeries(1).get(0);
            assertSame(t, map.getModel().getGrid());
            // The grid(10, 10) maximum: 9 * 9 = 81.
            assertEquals(81, map.getValueRange().getMax());
            assertEquals("1.0", figure.getGraph(1).getProperties().get("x_max"));
            w.environment.getHistory().undo();
            assertEquals(0, figure.getSeries(1).size());
        });
    }

    @Test
    void colourMapPropertiesFromTheViewFollowUndo() throws Exception {
        Figure figure = figure(0);
        ComponentPasteDialog paste = paste(figure, grid(10, 10));
        WorkspaceTest.edt(paste.colorMap::doClick);
        Running.click(paste.getContentPane(), "Plot");
        PlotItem map = (PlotItem) figure.getSeries(0).get(0);
        History history = w.environment.getHistory();
        settle();
        // Right-clicking the map's middle must offer its properties item before the dialog can be
        // opened from the view.
        JMenuItem properties = menuItem(at(0.5, 0.5), "Color Map Properties...");
        assertTrue(properties.isEnabled());
        WorkspaceTest.edt(properties::doClick);
        ColorMapDialog d = (ColorMapDialog) w.browser.openWindowFor(map);
        assertTrue(d.isShowing());
        // the colour-scale legend shows when the dialog turns it on
        WorkspaceTest.edt(d.legendBox::doClick);
        settle();
        assertTrue(legendShown(map));
        // The palette is written with the same colour at both ends and as all its colours, so the
        // strip's middle must come out pure red.
        File file = File.createTempFile("Red", ".palette");
        PaletteColor c = new PaletteColor(1, 0, 0, 1);
        ColorMap red = new ColorMap("Red", c, c, c, false);
        red.addPoint(0, c);
        red.addPoint(1, c);
        TemplateWriter.writePalette(red, file);
        WorkspaceTest.edt(() -> {
            d.loadPalette(file);
            // middle paints the dialog's colour strip and reads its centre pixel.
            assertEquals(0xff0000, middle(d.strip));
            boolean smooth = d.interpolationBox.isSelected();
            // Toggles interpolation after the palette load, so the undos below come back in
            // reverse order: interpolation, then the palette (the middle returns to 0x808080),
            // then the legend.
            d.interpolationBox.doClick();
            history.undo();
            assertEquals(smooth, d.interpolationBox.isSelected());
            history.undo();
            assertEquals(0x808080, middle(d.strip));
            history.undo();
            assertFalse(d.legendBox.isSelected());
        });
        settle();
        assertFalse(legendShown(map));
        WorkspaceTest.edt(d::dispose);
    }

    @Test
    void colourMapOfConstantDataShowsItsLowestColour() throws Exception {
        Figure figure = figure(0);
        Table t = new Table(4, 4);
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) t.setValue(i, j, 5);
        ComponentPasteDialog paste = paste(figure, t);
        WorkspaceTest.edt(paste.colorMap::doClick);
        Running.click(paste.getContentPane(), "Plot");
        settle();
        // the grey palette's black at its minimum, not the page through NaN's transparent colour
        WorkspaceTest.edt(() -> assertEquals(0, colourAt(tool.getCanvas(), at(0.5, 0.5))));
    }

    /** True when the axes show the colour map's colour scale (not its entry in the curves' legend box). */
    static boolean legendShown(PlotItem map) {
        // Every entity on the canvas is cast to PlotColors. A match needs a LegendItem for this
        // map whose parent is a GraphView.
        for (java.util.Iterator i = tool.getCanvas().entities.iterator(); i.hasNext();) {
            PlotColors e = (PlotColors) i.next();
            if (e instanceof LegendItem && ((LegendItem) e).getSeries() == map && e.getParent() instanceof GraphView) return true;
        }
        return false;
    }

    /** The colour in the middle of the component as painted. */
    static int middle(javax.swing.JComponent c) {
        return colourAt(c, new java.awt.Point(c.getWidth() / 2, c.getHeight() / 2));
    }

    /** The colour at p of the component as painted. */
    static int colourAt(javax.swing.JComponent c, java.awt.Point p) {
        // The component must have a non-zero width and height, or BufferedImage throws, and p must
        // lie inside it.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        // The mask drops the top byte and keeps the 24-bit RGB value that the tests compare.
        return image.getRGB(p.x, p.y) & 0xffffff;
    }
}
