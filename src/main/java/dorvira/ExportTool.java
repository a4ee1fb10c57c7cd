package dorvira;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The plot panel of a figure or fit plot view: a panel for the canvas, scrollbars and a status
 * bar. It is also the controller of its tool and mode (getController), which the main toolbar
 * sets: 0 zoom, 2 selection, 3 hand, 4 drawing with the tool. Zooming changes the ranges of the
 * plot's current axes.
 */
public class ExportTool extends JPanel {
    final Environment env;
    final PlotBase plot;
    final JPanel canvasPanel = new JPanel(new BorderLayout());
    final JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
    final JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
    final JLabel statusBar = new JLabel(" ");
    private final List listeners = new ArrayList();
    private int mode;
    private int tool;

    public ExportTool(Environment env, PlotBase plot) {
        super(new BorderLayout());
        this.env = env;
        this.plot = plot;
        add(canvasPanel, BorderLayout.CENTER);
        add(horizontalBar, BorderLayout.SOUTH);
        add(verticalBar, BorderLayout.EAST);
        add(statusBar, BorderLayout.NORTH);
    }

    public ExportTool getController() {
        return this;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTool() {
        return tool;
    }

    public void setTool(int tool) {
        this.tool = tool;
    }

    /** Puts image index of the project's store on the plot; the drawings come with the plot views. */
    public void addImage(int index) {
        throw new UnsupportedOperationException("Images are placed by the plot canvas");
    }

    public void addListener(ToolBarListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(ToolBarListener l) {
        listeners.remove(l);
    }

    //- Zoom ----------------------------------------------------------------

    private double get(PlotProperties p, String key, double value) {
        String s = p.get(key);
        return s == null ? value : Double.parseDouble(s);
    }

    /** Scales the current axes' ranges about their middles by fx and fy. */
    private void zoom(double fx, double fy) {
        Graph g = plot.getGraph();
        if (g == null) return;
        Bounds b = g.getBounds();
        PlotProperties p = g.getProperties();
        scale(p, "x", get(p, "x_min", b.getMinX()), get(p, "x_max", b.getMaxX()), fx);
        scale(p, "y", get(p, "y_min", b.getMinY()), get(p, "y_max", b.getMaxY()), fy);
        repaint();
    }

    private static void scale(PlotProperties p, String axis, double min, double max, double f) {
        double mid = (min + max) / 2, half = (max - min) / 2 * f;
        p.setString(axis + "_min", Double.toString(mid - half));
        p.setString(axis + "_max", Double.toString(mid + half));
    }

    public void zoomIn() {
        zoom(0.5, 0.5);
    }

    public void zoomOut() {
        zoom(2, 2);
    }

    public void xZoomIn() {
        zoom(0.5, 1);
    }

    public void xZoomOut() {
        zoom(2, 1);
    }

    public void yZoomIn() {
        zoom(1, 0.5);
    }

    public void yZoomOut() {
        zoom(1, 2);
    }

    /** The current axes' ranges become those of their data. */
    public void bestView() {
        Graph g = plot.getGraph();
        if (g == null) return;
        Bounds b = g.getBounds();
        PlotProperties p = g.getProperties();
        p.setString("x_min", Double.toString(b.getMinX()));
        p.setString("x_max", Double.toString(b.getMaxX()));
        p.setString("y_min", Double.toString(b.getMinY()));
        p.setString("y_max", Double.toString(b.getMaxY()));
        repaint();
    }
}
