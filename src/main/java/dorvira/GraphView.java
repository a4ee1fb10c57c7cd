/*
 * Follows an axes and its curves and relays each change to its SourceChangeListeners. The
 * constructor subscribes to the graph's structure and properties, then (through listenToCurves) to
 * each curve, its style and, for a PlotItem, its data set. Inserts and removals rebuild those
 * curve subscriptions before listeners are told. Painting and hit tests go to the AxesCanvas,
 * while the plot area's origin and extent come from the graph's properties. dispose drops every
 * subscription the constructor made.
 */
package dorvira;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An axes on a plot page: paints its graph through its AxesCanvas, holds the titles, labels and
 * legend the graph makes (register), and tells its SourceChangeListeners when the graph, its
 * settings, its curves or their data change. EventSource is its other name.
 */
public class GraphView extends PlotColors implements ContainerListener, CurveListener, PropertyListener, DataChangeListener {
    private final PlotCanvas view;
    private final Graph graph;
    private final AxesCanvas canvas;
    private final List listeners = new ArrayList();
    /**
     * The curves subscribed to now, kept so release unsubscribes exactly these even after the
     * graph's children have changed.
     */
    private final List curves = new ArrayList();

    public GraphView(Environment env, PlotCanvas view, Graph graph, PlotContext context) {
        super(env, graph, context);
        this.view = view;
        this.graph = graph;
        graph.addListener(this);
        graph.getProperties().addPropertyListener(this);
        listenToCurves();
        // The canvas is made after the subscriptions, with this view passed in as its colours.
        canvas = new AxesCanvas(env, view, graph, this);
    }

    public AxesCanvas getCanvas() {
        return canvas;
    }

    public Graph getGraph() {
        return graph;
    }

    public void addListener(SourceChangeListener l) {
        listeners.add(l);
    }

    private void fireChanged() {
        // Iterates a copy so a listener that adds listeners while being told does not break the
        // loop.
        for (Object l : new ArrayList(listeners)) ((SourceChangeListener) l).sourceChanged();
    }

    /** Follows the graph's curves as they are now. */
    private void listenToCurves() {
        // Unsubscribing first keeps a curve that is still present from being subscribed twice and
        // stops removed curves from reporting.
        release();
        for (CurveEvent c : graph.getCurves()) {
            curves.add(c);
            c.addCurveListener(this);
            c.getStyle().addPropertyListener(this);
            if (c instanceof PlotItem) ((PlotItem) c).getDataSet().addDataChangeListener(this);
        }
    }

    private void release() {
        for (Object o : curves) {
            CurveEvent c = (CurveEvent) o;
            c.removeCurveListener(this);
            c.getStyle().removePropertyListener(this);
            if (c instanceof PlotItem) ((PlotItem) c).getDataSet().removeDataChangeListener(this);
        }
        curves.clear();
    }

    @Override
    public void dispose() {
        release();
        graph.removeListener(this);
        graph.getProperties().removePropertyListener(this);
        // Repaints once detached, so the canvas redraws without this axes' updates.
        canvas.repaint();
    }

    //- The plot area: its place and extent on the page in points --------------

    @Override
    public double getOriginX() {
        return graph.getProperties().getXMin();
    }

    @Override
    public double getOriginY() {
        return graph.getProperties().getYMin();
    }

    @Override
    public Rectangle2D getBounds() {
        // The rectangle starts at 0,0 and only carries the extent; e.g. xMin 2 and xRange 5 give
        // width 5, with the origin 2 reported by getOriginX.
        return new Rectangle2D.Double(0, 0, graph.getProperties().getXRange(), graph.getProperties().getYRange());
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    protected void paintContent(Graphics2D g, ViewState state) {
        // Draws at the view size the page last recorded.
        canvas.paintPlot(g, view.lastViewSize);
    }

    /** The selected axes shows its corner marks. */
    @Override
    public void paintSelected(Graphics2D g) {
        canvas.paintCornerMarks(g, view.lastViewSize);
    }

    @Override
    protected void paintOutline(Graphics2D g) {
    }

    /** The point of a curve near p. */
    @Override
    public HitResult findHit(Point p) {
        return canvas.findNearestPoint(p);
    }

    @Override
    public boolean containsPoint(Point p) {
        return canvas.containsPoint(p);
    }

    //- Changes ----------------------------------------------------------------

    @Override
    public void onComponentAdded(Component2 component) {
    }

    @Override
    public void onInserted(ContainerEvent e) {
        // The graph's curves changed, so subscriptions are rebuilt before the listeners hear of
        // it.
        listenToCurves();
        fireChanged();
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        listenToCurves();
        fireChanged();
    }

    @Override
    public void onChanged(ContainerEvent e) {
        // No curve joined or left, so the subscriptions stay as they are.
        fireChanged();
    }

    @Override
    public void onOther(OtherEvent e) {
        fireChanged();
    }

    @Override
    public void onCurveEvent(CurveEvent event, int type) {
        fireChanged();
    }

    @Override
    public void propertiesChanged(Set keys) {
        fireChanged();
    }

    @Override
    public void dataChanged(PlotEvent2 event) {
        fireChanged();
    }
}
