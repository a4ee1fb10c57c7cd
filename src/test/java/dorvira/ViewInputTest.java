/*
 * Drives plot views in the running application with synthetic mouse, wheel and key events, then
 * checks axes ranges, page zoom, scrolling, selection, fit intervals, status readouts and the
 * context menu. start builds the shared table t and sets w. open adds t and the item to the
 * project through the history, plots t's columns 1 and 2 against column 0 in a figure, opens the
 * view and stores its plot tool in tool, which every event helper dispatches to. The fields are
 * static and shared, so each test calls start and then open before any helper. at turns data
 * coordinates into canvas pixels through the active axes, so events land on chosen data points.
 */
package dorvira;

import static java.awt.event.InputEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** A plot view under the mouse and keys: synthetic events through the view's own listeners. */
class ViewInputTest {

    /**
     * Shared across tests: w and t are set by start, tool by open.
     */
    static MainWindow w;
    static ExportTool tool;
    static Table t;

    /** A table t of x = 0..19, x²/10 and 20 - x for the main window's project. */
    static void start() throws Exception {
        Running.start();
        w = WindowManager.getInstance().getActiveWindow();
        // Three columns of 20 rows: column 0 is x, column 1 is x²/10 (0 up to 36.1), column 2 is
        // 20 - x (20 down to 1).
        t = new Table(3, 20);
        for (int r = 0; r < 20; r++) {
            t.setValue(0, r, r);
            t.setValue(1, r, r * r / 10.0);
            t.setValue(2, r, 20 - r);
        }
    }

    /** Puts t and item into the project and opens item's view; a figure shows t's two curves. */
    static void open(Item item) throws Exception {
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), Arrays.asList(t, item)));
            // Runs only for a Figure, plotting columns 1 and 2 against column 0; for any other
            // item the loop body never runs.
            for (int y = 1; y < 3 && item instanceof Figure; y++) new ComponentPasteDialog(w.environment, Arrays.asList(t), null, (Figure) item, 0).plot(0, y, -1, 0);
            w.browser.openItem(item);
            Fitter view = w.findFitter(item);
            // Both view kinds hand back their plot tool; any other kind of view makes the cast
            // throw.
            tool = view instanceof FigureView ? ((FigureView) view).getPlot() : ((XYPlotView) view).getPlot();
        });
        settle();
    }

    /** Lets the view lay out and paint. */
    static void settle() throws Exception {
        // Paints the whole canvas synchronously twice, each time in its own edt step.
        for (int i = 0; i < 2; i++) WorkspaceTest.edt(() -> tool.getCanvas().paintImmediately(tool.getCanvas().getBounds()));
    }

    static AxesCanvas axes() {
        return tool.getCanvas().getActiveCanvas();
    }

    /** The component pixel of data (x, y) in the active axes. */
    static Point at(double x, double y) {
        Point o = tool.getCanvas().getOrigin();
        // Data goes to axes pixels and is rounded, then the canvas origin is subtracted. Example:
        // an axes pixel of (250, 80) with origin (30, 10) gives the component point (220, 70).
        return new Point((int) Math.round(axes().xToPixel(x)) - o.x, (int) Math.round(axes().yToPixel(y)) - o.y);
    }

    static void mouse(int id, Point p, int modifiers, int clicks) throws Exception {
        // Move and drag events carry no button; any other event uses button 3 when
        // BUTTON3_DOWN_MASK is set, else button 1.
        int button = id == MOUSE_MOVED || id == MOUSE_DRAGGED ? 0 : (modifiers & BUTTON3_DOWN_MASK) != 0 ? 3 : 1;
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new java.awt.event.MouseEvent(tool.getCanvas(), id, 0, modifiers, p.x, p.y, clicks, false, button)));
    }

    static void drag(Point a, Point b, int modifiers) throws Exception {
        mouse(MOUSE_PRESSED, a, modifiers, 1);
        // A midpoint drag comes before the end point, so listeners see the movement in two steps.
        mouse(MOUSE_DRAGGED, new Point((a.x + b.x) / 2, (a.y + b.y) / 2), modifiers, 0);
        mouse(MOUSE_DRAGGED, b, modifiers, 0);
        mouse(MOUSE_RELEASED, b, modifiers, 1);
    }

    static void click(Point p, int clicks) throws Exception {
        // Press, release and click all carry the same count, so clicks = 2 makes a double click.
        for (int id : new int[] {MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED}) mouse(id, p, BUTTON1_DOWN_MASK, clicks);
    }

    static void wheel(Point p, int rotation) throws Exception {
        // Ctrl is always held with a scroll amount of one unit; the tests zoom in with negative
        // rotation.
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new MouseWheelEvent(tool.getCanvas(), MOUSE_WHEEL, 0, CTRL_DOWN_MASK, p.x, p.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    static void key(int code) throws Exception {
        // No modifiers and no character, so only handlers for key presses react.
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new KeyEvent(tool.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void zoom() throws Exception {
        start();
        open(new Figure());
        Bounds full = axes().getDataBounds();
        WorkspaceTest.edt(() -> { tool.zoomIn(); tool.zoomIn(); });
        // Two zoomIn calls leave a quarter of the full width.
        assertEquals(full.getWidth() / 4, axes().getDataBounds().getWidth(), 1e-9);
        WorkspaceTest.edt(tool::bestView);
        assertEquals(full.getMinX(), axes().getDataBounds().getMinX());
        assertEquals(full.getMaxY(), axes().getDataBounds().getMaxY());
        // Ctrl+wheel over the axes zooms y about the pointer's value
        Point p = at(10, 5);
        double y = axes().pixelToY(p.y);
        wheel(p, -1);
        // One notch over the axes divides the y height by ZOOM_STEP, and the data value under the
        // pointer stays put.
        assertEquals(full.getHeight() / ExportTool.ZOOM_STEP, axes().getDataBounds().getHeight(), 1e-9);
        assertEquals(y, axes().pixelToY(p.y), 1e-9);
        // over the page's margin it zooms the page, keeping the place under the pointer
        double width = tool.getCanvas().getViewSize().width;
        // At (3, 3), on the page margin, two notches scale the page by ZOOM_STEP squared. The next
        // check allows 2 pixels of drift for the spot under the pointer, measured as a fraction of
        // the view width.
        wheel(new Point(3, 3), -2);
        assertEquals(ExportTool.ZOOM_STEP * ExportTool.ZOOM_STEP, tool.getCanvas().getScale(), 1e-9);
        assertEquals(3 / width, (tool.getCanvas().getOrigin().x + 3.0) / tool.getCanvas().getViewSize().width, 2 / width);
        assertTrue(tool.scrollMode && tool.horizontalScrollBar.isVisible());
        // the scale-zoom tool: a dragged rectangle becomes the axes' range
        wheel(new Point(3, 3), 5);
        WorkspaceTest.edt(() -> { tool.bestView(); tool.setMode(0); });
        // In mode 0, a drag from data (4, 30) to (8, 10) becomes the axes' range; the tolerances
        // absorb pixel rounding.
        drag(at(4, 30), at(8, 10), BUTTON1_DOWN_MASK);
        assertEquals(4, axes().getDataBounds().getMinX(), 0.1);
        assertEquals(10, axes().getDataBounds().getMinY(), 0.2);
    }

    @Test
    void pan() throws Exception {
        start();
        open(new Figure());
        WorkspaceTest.edt(() -> tool.setMode(3));
        Bounds before = axes().getDataBounds();
        // Mode 3 drags the data: moving the pointer 2 units right shifts the range 2 units left.
        drag(at(10, 10), at(12, 10), BUTTON1_DOWN_MASK);
        assertEquals(before.getMinX() - 2, axes().getDataBounds().getMinX(), 0.1);
        double minX = axes().getDataBounds().getMinX();
        // The right arrow then moves the x range further up.
        key(KeyEvent.VK_RIGHT);
        assertTrue(axes().getDataBounds().getMinX() > minX);
        // on a page zoomed in the hand drags the page; the scrollbars follow and move it
        WorkspaceTest.edt(() -> tool.zoomBy(3));
        Point origin = tool.getCanvas().getOrigin();
        // After zoomBy(3), a drag 30 pixels left moves the page origin and the horizontal
        // scrollbar 30 pixels right.
        drag(new Point(100, 100), new Point(70, 100), BUTTON1_DOWN_MASK);
        assertEquals(origin.x + 30, tool.getCanvas().getOrigin().x);
        assertEquals(origin.x + 30, tool.horizontalScrollBar.getValue());
        WorkspaceTest.edt(() -> tool.verticalScrollBar.setValue(40));
        assertEquals(40, tool.getCanvas().getOrigin().y);
    }

    @Test
    void readout() throws Exception {
        start();
        open(new Figure());
        mouse(MOUSE_MOVED, at(10, 10), 0, 0);
        String text = tool.statusBar.getText();
        // x = 10 is row index 10 of t, shown one-based as [11]; there the 20 - x curve has y = 10.
        assertTrue(text.contains("[11] = (10; 10)") && text.contains("x = 10") && text.contains("y = 10"), text);
        mouse(MOUSE_EXITED, at(10, 10), 0, 0);
        // Leaving the canvas resets the status bar to a single space.
        assertEquals(" ", tool.statusBar.getText());
        // the rubber band tells its extent in data units
        WorkspaceTest.edt(() -> tool.setMode(0));
        mouse(MOUSE_PRESSED, at(2, 4), BUTTON1_DOWN_MASK, 1);
        mouse(MOUSE_DRAGGED, at(6, 1), BUTTON1_DOWN_MASK, 0);
        settle();
        String distance = w.statusBar.getText();
        // A drag from x 2 to x 6 must report Δx = 4 in the main window's status bar; the regex
        // pulls that number out.
        assertEquals(4, Double.parseDouble(distance.replaceAll("Distance: \u0394x = (.*); \u0394y = .*", "$1")), 0.1, distance);
        mouse(MOUSE_RELEASED, at(6, 1), 0, 1);
    }

    @Test
    void shiftedFunctionReadsItsOwnX() throws Exception {
        start();
        FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
        FitCurve fit = new FitCurve(new FormulaModel("5"));
        fit.setLabel(new TextLabel("five"));
        // An xshift of 3 draws the constant 5 three units to the right, so at drawn x = 10 the
        // hover must report the function's own x, 7.
        fit.getStyle().setDouble("xshift", 3);
        plot.addComponent(fit);
        plot.addComponent(new FitCurve(new FormulaModel("10")));
        open(plot);
        // over the curve drawn at x = 10 the function is read at its own x, as data points are
        mouse(MOUSE_MOVED, at(10, 5), 0, 0);
        assertSame(fit, tool.getCanvas().getHoveredEntry());
        assertEquals(7, tool.getCanvas().getHoverX(), 0.1);
        assertEquals(5, tool.getCanvas().getHoverY(), 1e-9);
    }

    @Test
    void logAxesOverNonPositiveRanges() throws Exception {
        start();
        Figure fig = new Figure();
        open(fig);
        PlotProperties p = fig.getGraph().getProperties();
        WorkspaceTest.edt(() -> {
            for (String axis : new String[] {"x", "y"}) {
                // Type 1 and the all-negative range -5 to -1 are set on both axes; the bounds must
                // fall back to a maximum of 1 and a minimum y of Double.MIN_VALUE.
                p.setInt(axis + "_type", 1);
                p.setDouble(axis + "_min", -5);
                p.setDouble(axis + "_max", -1);
            }
        });
        settle();
        WorkspaceTest.edt(() -> {
            assertEquals(1, axes().getDataBounds().getMaxX());
            assertEquals(1, axes().getDataBounds().getMaxY());
            assertEquals(Double.MIN_VALUE, axes().getDataBounds().getMinY());
        });
    }

    @Test
    void selectAndDelete() throws Exception {
        start();
        open(new Figure());
        Graph graph = axes().getDocument();
        // Curve 1 is the 20 - x curve, which passes through (5, 15).
        CurveEvent curve = graph.getCurves().get(1);
        WorkspaceTest.edt(() -> tool.setMode(2));
        click(at(5, 15), 1);
        assertTrue(curve.isSelected() && !graph.getCurves().get(0).isSelected());
        // Delete removes the selected curve, and undo through the history brings back the same
        // object.
        key(KeyEvent.VK_DELETE);
        assertEquals(1, graph.getCurves().size());
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertTrue(graph.getCurves().contains(curve));
        // a click on the axes away from the curves selects the axes
        click(at(15, 12), 1);
        assertTrue(axes().getEventSource().isSelected());
    }

    @Test
    void fitIntervals() throws Exception {
        start();
        FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
        open(plot);
        Fit fit = plot.getSumFit();
        DataPoint range = fit.getRanges().get(0);
        int samples = range.getSampleCount();
        // Dragging the first interval's end to x = 12 drops samples; undo must restore the very
        // same interval object and its count.
        drag(at(range.getEnd(), 10), at(12, 10), BUTTON1_DOWN_MASK);
        assertEquals(12, fit.getRanges().get(0).getEnd(), 0.2);
        assertTrue(fit.getRanges().get(0).getSampleCount() < samples);
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertSame(range, fit.getRanges().get(0));
        assertEquals(samples, range.getSampleCount());
        // a double click splits it, a Shift+drag adds one
        click(at(6, 10), 2);
        assertEquals(2, fit.getRanges().size());
        assertEquals("Split Interval", w.environment.getHistory().peekUndo().getName());
        drag(at(14.5, 10), at(16, 10), BUTTON1_DOWN_MASK | SHIFT_DOWN_MASK);
        assertEquals(3, fit.getRanges().size());
        // a copy's statistics follow its intervals too
        FitPlot copy = (FitPlot) plot.copy();
        copy.getSumFit().setRanges(new java.util.ArrayList(Arrays.asList(new DataPoint(0, 5))));
        // The interval 0..5 covers x = 0 through 5 of t, which is six samples.
        assertEquals(6, copy.getSumFit().getRanges().get(0).getSampleCount());
    }

    /** The item of the figure view's context menu shown over p. */
    static JMenuItem menuItem(Point p, String text) throws Exception {
        // The move comes first, as in readout, so the hover is at p before the right press and
        // release.
        mouse(MOUSE_MOVED, p, 0, 0);
        mouse(MOUSE_PRESSED, p, BUTTON3_DOWN_MASK, 1);
        mouse(MOUSE_RELEASED, p, BUTTON3_DOWN_MASK, 1);
        // Searches the canvas's ContextMouseAdapter listeners for a visible menu and returns the
        // item whose text matches exactly; if none matches, an AssertionError is thrown.
        for (java.awt.event.MouseListener l : tool.getCanvas().getMouseListeners()) {
            if (l instanceof ContextMouseAdapter && ((ContextMouseAdapter) l).menu.isVisible()) {
                for (java.awt.Component c : ((ContextMouseAdapter) l).menu.getComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    void contextMenu() throws Exception {
        start();
        Figure fig = new Figure();
        open(fig);
        CurveEvent first = fig.getGraph().getCurves().get(0), second = fig.getGraph().getCurves().get(1);
        Point onSecond = at(5, 15);
        WorkspaceTest.edt(menuItem(onSecond, "Select Curve")::doClick);
        assertTrue(second.isSelected());
        WorkspaceTest.edt(menuItem(onSecond, "Select Figure")::doClick);
        assertSame(fig, w.browser.getTree().getSelectedComponent());
        WorkspaceTest.edt(menuItem(onSecond, "Group Curves by Table")::doClick);
        // Grouping by table gives both of t's curves the same line colour.
        assertEquals(second.getStyle().getLineColor(), first.getStyle().getLineColor());
        // A zoom and a changed title are set up first: Fit Ranges to Data must bring max x back to
        // 19, the last x in t, and Reset Ranges and Titles must drop the changed title.
        WorkspaceTest.edt(() -> { tool.zoomIn(); fig.getGraph().getProperties().setString("l_title_text", "changed"); });
        WorkspaceTest.edt(menuItem(onSecond, "Fit Ranges to Data")::doClick);
        settle();
        assertEquals(19, axes().getDataBounds().getMaxX(), 1e-9);
        WorkspaceTest.edt(menuItem(onSecond, "Reset Ranges and Titles")::doClick);
        assertNotEquals("changed", fig.getGraph().getProperties().getString("l_title_text"));
        WorkspaceTest.edt(menuItem(onSecond, "Properties...")::doClick);
        WorkspaceTest.edt(Running.find(PlotPropertiesDialog.class)::dispose);
        // a fit curve the figure shows goes from its fit plot, asked first for the figure's link
        FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
        FitCurve fit = new FitCurve(new FormulaModel("5"));
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), plot));
            plot.addComponent(fit);
            fig.getGraph().addCurve(new LinkedCurve(fit));
        });
        settle();
        // (12, 5) lies on the constant-5 fit curve and off t's curves (14.4 and 8). Answering Yes
        // removes the curve from the fit plot, and the figure keeps its two table curves.
        WorkspaceTest.answer(menuItem(at(12, 5), "Remove Fit Curve")::doClick, "Yes");
        assertEquals(0, plot.getCurveCount());
        assertEquals(2, fig.getGraph().getCurves().size());
    }

    @Test
    void floatingToolbarsAndHelp() throws Exception {
        start();
        open(new Figure());
        WorkspaceTest.edt(() -> {
            w.browser.openItem(t);
            DataLabels labels = (DataLabels) w.findFitter(t);
            // Selects cells B1:C2 of t before the toolbars open.
            labels.grid.setColumnSelectionInterval(1, 2);
            labels.grid.setRowSelectionInterval(0, 1);
            assertSame(labels, w.activeView);
            w.statisticsItem.doClick();
            w.quickViewItem.doClick();
            w.toolbar.dimensionsToggle.doClick();
        });
        WorkspaceTest.edt(() -> { });
        // statistics of the cells B1:C2 (0, 0.1, 20, 19), a plot of column C against B
        assertTrue(w.statisticsToolbar.text.getText().startsWith("N = 4   Sum = 39.1"), w.statisticsToolbar.text.getText());
        assertSame(w.quickViewToolbar.plot, w.toolbar.getActivePlot());
        assertEquals(1, w.quickViewToolbar.plot.getCanvas().getActiveCanvas().getDocument().getCurves().size());
        // Closing each floating dialog turns off its preference and clears the window's references
        // to it.
        for (JDialog d : new JDialog[] {w.quickViewToolbar, w.statisticsToolbar, w.dimensionsToolbar}) {
            WorkspaceTest.edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        }
        for (String setting : new String[] {"quick_view_toolbar", "statistics_toolbar", "dimensions_toolbar"}) {
            assertFalse(Application.getPreferences().getBoolean(setting, true), setting);
        }
        assertNull(w.quickViewToolbar);
        assertNull(w.toolbar.getActivePlot());
        assertFalse(w.toolbar.dimensionsToggle.isSelected());
        // the help window, one per main window, tints the mouse columns
        WorkspaceTest.edt(w.helpItem::doClick);
        HelpDialog help = w.helpDialog;
        // A second click reuses the same help dialog.
        WorkspaceTest.edt(w.helpItem::doClick);
        assertSame(help, w.helpDialog);
        JTable table = Running.find(help.getContentPane(), MainPanel.class).mouseTable;
        WorkspaceTest.edt(() -> {
            // Row 0, column 3 of the mouse table must be drawn with the tint (255, 235, 229).
            assertEquals(new Color(255, 235, 229), table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3).getBackground());
            help.dispose();
        });
    }
}
