package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** A plot view under the mouse and keys: synthetic events through the view's own listeners. */
class ViewInputTest {

    static MainWindow w;

    /** A figure of two curves (y = x²/10 and y = 20 - x over x = 0..19) open in the main window. */
    static ExportTool figure() throws Exception {
        Running.start();
        w = WindowManager.getInstance().getActiveWindow();
        Table t = new Table(3, 20);
        for (int r = 0; r < 20; r++) {
            t.setValue(0, r, r);
            t.setValue(1, r, r * r / 10.0);
            t.setValue(2, r, 20 - r);
        }
        Figure fig = new Figure();
        ExportTool[] tool = new ExportTool[1];
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), Arrays.asList(t, fig)));
            for (int y = 1; y < 3; y++) new ComponentPasteDialog(w.environment, Arrays.asList(t), null, fig, 0).plot(0, y, -1, 0);
            w.browser.openItem(fig);
            tool[0] = ((FigureView) w.findFitter(fig)).getPlot();
        });
        settle(tool[0]);
        return tool[0];
    }

    /** Lets the view lay out and paint. */
    static void settle(ExportTool tool) throws Exception {
        for (int i = 0; i < 2; i++) WorkspaceTest.edt(() -> tool.getCanvas().paintImmediately(tool.getCanvas().getBounds()));
    }

    static PlotCanvas2 axes(ExportTool tool) {
        return tool.getCanvas().getActiveCanvas();
    }

    /** The component pixel of data (x, y) in the active axes. */
    static Point at(ExportTool tool, double x, double y) {
        Point o = tool.getCanvas().getOrigin();
        return new Point((int) Math.round(axes(tool).xToPixel(x)) - o.x, (int) Math.round(axes(tool).yToPixel(y)) - o.y);
    }

    static void mouse(ExportTool tool, int id, Point p, int modifiers, int clicks) throws Exception {
        int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? 3 : 1;
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new MouseEvent(tool.getCanvas(), id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks, false, button)));
    }

    /** Press at a, drag to b and release there. */
    static void drag(ExportTool tool, Point a, Point b, int modifiers) throws Exception {
        mouse(tool, MouseEvent.MOUSE_PRESSED, a, modifiers, 1);
        mouse(tool, MouseEvent.MOUSE_DRAGGED, new Point((a.x + b.x) / 2, (a.y + b.y) / 2), modifiers, 0);
        mouse(tool, MouseEvent.MOUSE_DRAGGED, b, modifiers, 0);
        mouse(tool, MouseEvent.MOUSE_RELEASED, b, modifiers, 1);
    }

    static void click(ExportTool tool, Point p, int clicks) throws Exception {
        mouse(tool, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK, clicks);
        mouse(tool, MouseEvent.MOUSE_RELEASED, p, 0, clicks);
        mouse(tool, MouseEvent.MOUSE_CLICKED, p, 0, clicks);
    }

    static void key(ExportTool tool, int code) throws Exception {
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new KeyEvent(tool.getCanvas(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    static void wheel(ExportTool tool, Point p, int modifiers, int rotation) throws Exception {
        WorkspaceTest.edt(() -> tool.getCanvas().dispatchEvent(new MouseWheelEvent(tool.getCanvas(), MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers, p.x, p.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    @Test
    void zoom() throws Exception {
        ExportTool tool = figure();
        Bounds full = axes(tool).getDataBounds();
        WorkspaceTest.edt(() -> { tool.zoomIn(); tool.zoomIn(); });
        assertEquals(full.getWidth() / 4, axes(tool).getDataBounds().getWidth(), 1e-9);
        WorkspaceTest.edt(tool::bestView);
        assertEquals(Arrays.asList(full.getMinX(), full.getMinY(), full.getMaxX(), full.getMaxY()), Arrays.asList(axes(tool).getDataBounds().getMinX(),
            axes(tool).getDataBounds().getMinY(), axes(tool).getDataBounds().getMaxX(), axes(tool).getDataBounds().getMaxY()));
        // Ctrl+wheel over the axes zooms y about the pointer's value
        Point p = at(tool, 10, 5);
        double y = axes(tool).pixelToY(p.y);
        wheel(tool, p, InputEvent.CTRL_DOWN_MASK, -1);
        assertEquals(full.getHeight() / ExportTool.ZOOM_STEP, axes(tool).getDataBounds().getHeight(), 1e-9);
        assertEquals(y, axes(tool).pixelToY(p.y), 1e-9);
        // over the page's margin it zooms the page, keeping the place under the pointer
        Point margin = new Point(3, 3);
        double width = tool.getCanvas().getViewSize().width;
        wheel(tool, margin, InputEvent.CTRL_DOWN_MASK, -2);
        assertEquals(ExportTool.ZOOM_STEP * ExportTool.ZOOM_STEP, tool.getCanvas().getScale(), 1e-9);
        assertEquals(3 / width, (tool.getCanvas().getOrigin().x + 3) / (double) tool.getCanvas().getViewSize().width, 2 / width);
        assertTrue(tool.scrollMode && tool.horizontalScrollBar.isVisible());
        // the scale-zoom tool: a dragged rectangle becomes the axes' range
        wheel(tool, margin, InputEvent.CTRL_DOWN_MASK, 5);
        assertEquals(1, tool.getCanvas().getScale());
        WorkspaceTest.edt(() -> { tool.bestView(); tool.setMode(0); });
        drag(tool, at(tool, 4, 30), at(tool, 8, 10), InputEvent.BUTTON1_DOWN_MASK);
        Bounds b = axes(tool).getDataBounds();
        assertEquals(4, b.getMinX(), 0.1);
        assertEquals(8, b.getMaxX(), 0.1);
        assertEquals(10, b.getMinY(), 0.2);
    }

    @Test
    void pan() throws Exception {
        ExportTool tool = figure();
        WorkspaceTest.edt(() -> tool.setMode(3));
        Bounds before = axes(tool).getDataBounds();
        drag(tool, at(tool, 10, 10), at(tool, 12, 10), InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(before.getMinX() - 2, axes(tool).getDataBounds().getMinX(), 0.1);
        assertEquals(before.getMinY(), axes(tool).getDataBounds().getMinY(), 1e-9);
        // the arrow keys move the range by a step
        double minX = axes(tool).getDataBounds().getMinX();
        key(tool, KeyEvent.VK_RIGHT);
        assertTrue(axes(tool).getDataBounds().getMinX() > minX);
        // on a page zoomed in the hand drags the page; the scrollbar follows
        WorkspaceTest.edt(() -> tool.zoomBy(3));
        Point origin = tool.getCanvas().getOrigin();
        drag(tool, new Point(100, 100), new Point(70, 100), InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(origin.x + 30, tool.getCanvas().getOrigin().x);
        assertEquals(origin.x + 30, tool.horizontalScrollBar.getValue());
        WorkspaceTest.edt(() -> tool.verticalScrollBar.setValue(40));
        assertEquals(40, tool.getCanvas().getOrigin().y);
    }

    @Test
    void readout() throws Exception {
        ExportTool tool = figure();
        mouse(tool, MouseEvent.MOUSE_MOVED, at(tool, 10, 10), 0, 0);
        String text = tool.statusBar.getText();
        assertTrue(text.contains("[11] = (10; 10)") && text.contains("x = 10") && text.contains("y = 10"), text);
        mouse(tool, MouseEvent.MOUSE_EXITED, at(tool, 10, 10), 0, 0);
        assertEquals(" ", tool.statusBar.getText());
        // the rubber band tells its extent in data units
        WorkspaceTest.edt(() -> tool.setMode(0));
        mouse(tool, MouseEvent.MOUSE_PRESSED, at(tool, 2, 4), InputEvent.BUTTON1_DOWN_MASK, 1);
        mouse(tool, MouseEvent.MOUSE_DRAGGED, at(tool, 6, 1), InputEvent.BUTTON1_DOWN_MASK, 0);
        settle(tool);
        String distance = w.statusBar.getText();
        assertEquals(4, Double.parseDouble(distance.replaceAll("Distance: \u0394x = (.*); \u0394y = .*", "$1")), 0.1, distance);
        mouse(tool, MouseEvent.MOUSE_RELEASED, at(tool, 6, 1), 0, 1);
    }

    @Test
    void selectAndDelete() throws Exception {
        ExportTool tool = figure();
        Graph graph = axes(tool).getDocument();
        CurveEvent curve = graph.getCurves().get(1);
        WorkspaceTest.edt(() -> tool.setMode(2));
        click(tool, at(tool, 5, 15), 1);
        assertTrue(curve.isSelected());
        assertFalse(graph.getCurves().get(0).isSelected());
        key(tool, KeyEvent.VK_DELETE);
        assertEquals(1, graph.getCurves().size());
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertTrue(graph.getCurves().contains(curve));
        // a click on the axes away from the curves selects the axes
        click(tool, at(tool, 15, 12), 1);
        assertTrue(axes(tool).getEventSource().isSelected());
    }

    @Test
    void fitIntervals() throws Exception {
        Running.start();
        w = WindowManager.getInstance().getActiveWindow();
        Table t = new Table(2, 20);
        for (int r = 0; r < 20; r++) {
            t.setValue(0, r, r);
            t.setValue(1, r, r * r / 10.0);
        }
        FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
        ExportTool[] tools = new ExportTool[1];
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), Arrays.asList(t, plot)));
            w.browser.openItem(plot);
            tools[0] = ((XYPlotView) w.findFitter(plot)).getPlot();
        });
        ExportTool tool = tools[0];
        settle(tool);
        Fit fit = plot.getSumFit();
        DataPoint range = fit.getRanges().get(0);
        int samples = range.getSampleCount();
        drag(tool, at(tool, range.getEnd(), 10), at(tool, 12, 10), InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(12, fit.getRanges().get(0).getEnd(), 0.2);
        assertTrue(fit.getRanges().get(0).getSampleCount() < samples);
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertSame(range, fit.getRanges().get(0));
        assertEquals(samples, range.getSampleCount());
        // a double click splits it, a Shift+drag adds one
        click(tool, at(tool, 6, 10), 2);
        assertEquals(2, fit.getRanges().size());
        assertEquals("Split Interval", w.environment.getHistory().peekUndo().getName());
        drag(tool, at(tool, 14.5, 10), at(tool, 16, 10), InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals(3, fit.getRanges().size());
    }

    /** The menu item of the figure view's context menu, shown over p. */
    static javax.swing.JMenuItem menuItem(ExportTool tool, Point p, String text) throws Exception {
        mouse(tool, MouseEvent.MOUSE_MOVED, p, 0, 0);
        mouse(tool, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON3_DOWN_MASK, 1);
        mouse(tool, MouseEvent.MOUSE_RELEASED, p, InputEvent.BUTTON3_DOWN_MASK, 1);
        for (java.awt.event.MouseListener l : tool.getCanvas().getMouseListeners()) {
            if (!(l instanceof ContextMouseAdapter)) continue;
            assertTrue(((ContextMouseAdapter) l).menu.isVisible());
            for (java.awt.Component c : ((ContextMouseAdapter) l).menu.getComponents()) {
                if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) return (javax.swing.JMenuItem) c;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    void contextMenu() throws Exception {
        ExportTool tool = figure();
        Figure fig = (Figure) tool.plot;
        CurveEvent first = fig.getGraph().getCurves().get(0), second = fig.getGraph().getCurves().get(1);
        Point onSecond = at(tool, 5, 15);
        WorkspaceTest.edt(menuItem(tool, onSecond, "Select Curve")::doClick);
        assertTrue(second.isSelected());
        WorkspaceTest.edt(menuItem(tool, onSecond, "Select Figure")::doClick);
        assertSame(fig, w.browser.getTree().getSelectedComponent());
        WorkspaceTest.edt(menuItem(tool, onSecond, "Group Curves by Table")::doClick);
        assertEquals(second.getStyle().getLineColor(), first.getStyle().getLineColor());
        WorkspaceTest.edt(() -> { tool.zoomIn(); fig.getGraph().getProperties().setString("l_title_text", "changed"); });
        WorkspaceTest.edt(menuItem(tool, onSecond, "Fit Ranges to Data")::doClick);
        settle(tool);
        assertEquals(19, axes(tool).getDataBounds().getMaxX(), 1e-9);
        WorkspaceTest.edt(menuItem(tool, onSecond, "Reset Ranges and Titles")::doClick);
        assertNotEquals("changed", fig.getGraph().getProperties().getString("l_title_text"));
        WorkspaceTest.edt(menuItem(tool, onSecond, "Properties...")::doClick);
        PlotPropertiesDialog properties = Running.find(PlotPropertiesDialog.class);
        WorkspaceTest.edt(properties::dispose);
        // a fit curve the figure shows goes from its fit plot, asked first for the figure's link
        FitPlot plot = new FitPlot(w.environment, ((DataCurve) first).getDataSet().getX(), ((DataCurve) first).getDataSet().getY());
        FitCurve fit = new FitCurve(new FormulaModel("5"));
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), plot));
            plot.addComponent(fit);
            fig.getGraph().addCurve(new LinkedCurve(fit));
        });
        settle(tool);
        javax.swing.JMenuItem remove = menuItem(tool, at(tool, 12, 5), "Remove Fit Curve");
        WorkspaceTest.answer(remove::doClick, "Yes");
        assertEquals(0, plot.getCurveCount());
        assertEquals(2, fig.getGraph().getCurves().size());
    }

    @Test
    void floatingToolbarsAndHelp() throws Exception {
        ExportTool tool = figure();
        Table t = (Table) ((DataCurve) ((Figure) tool.plot).getGraph().getCurves().get(0)).getDataSet().getY().getContainer();
        DataLabels[] labels = new DataLabels[1];
        WorkspaceTest.edt(() -> {
            w.browser.openItem(t);
            labels[0] = (DataLabels) w.findFitter(t);
            labels[0].grid.setColumnSelectionInterval(1, 2);
            labels[0].grid.setRowSelectionInterval(0, 1);
        });
        WorkspaceTest.edt(() -> {
            assertSame(labels[0], w.activeView);
            w.statisticsItem.doClick();
            w.quickViewItem.doClick();
            w.toolbar.dimensionsToggle.doClick();
        });
        WorkspaceTest.edt(() -> { });
        // statistics of the cells B1:C2 (0, 0.1, 20, 19), a plot of column C against B
        assertTrue(w.statisticsToolbar.text.getText().startsWith("N = 4   Sum = 39.1"), w.statisticsToolbar.text.getText());
        assertSame(w.quickViewToolbar.plot, w.toolbar.getActivePlot());
        assertEquals(1, w.quickViewToolbar.plot.getCanvas().getActiveCanvas().getDocument().getCurves().size());
        assertTrue(w.dimensionsToolbar.isShowing());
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
        WorkspaceTest.edt(w.helpItem::doClick);
        assertSame(help, w.helpDialog);
        JTable table = Running.find(help.getContentPane(), MainPanel.class).mouseTable;
        WorkspaceTest.edt(() -> {
            assertEquals(new Color(255, 235, 229), table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3).getBackground());
            assertEquals(table.getBackground(), table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
            help.dispose();
        });
    }
}
