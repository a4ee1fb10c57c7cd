package dorvira;

import java.util.List;

/**
 * An axes of a plot. Its children are its curves (CurveEvent), in drawing order.
 */
public class Graph extends ArrowLine {

    private final PlotProperties properties = new PlotProperties();

    public Graph() {
        super("Axes");
        properties.owner = this;
    }

    public PlotProperties getProperties() {
        return properties;
    }

    /** The figure or fit plot of the axes. */
    public PlotBase getPlot() {
        return (PlotBase) getContainer();
    }

    /** getPlot's other name. */
    public PlotBase getModel() {
        return getPlot();
    }

    /** Its changes go through the project's history: it is in a project. */
    public boolean isFrozen() {
        return getEnvironment() != null;
    }

    public List getSeries() {
        return getChildren();
    }

    /** The curves, in drawing order. */
    public List<CurveEvent> getCurves() {
        return getChildren();
    }

    public void addCurve(CurveEvent curve) {
        addChild(curve);
    }

    /**
     * The extent of the data curves' data and of the data of the fit plots whose fit curves a
     * figure's linked curves show; 0..1 on a side with no data.
     */
    public Bounds getBounds() {
        Bounds b = new Bounds(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        for (Object o : getSeries()) {
            if (o instanceof DataCurve) b = b.union(((DataCurve) o).getDataSet().getRange());
            if (o instanceof LinkedCurve) b = b.union(((LinkedCurve) o).getModel().getLinked().getDataSet().getRange());
        }
        boolean x = Double.isNaN(b.getMinX()), y = Double.isNaN(b.getMinY());
        return new Bounds(x ? 0 : b.getMinX(), y ? 0 : b.getMinY(), x ? 1 : b.getMaxX(), y ? 1 : b.getMaxY());
    }

    public void copySettingsTo(Graph graph) {
        graph.properties.copyFrom(properties);
    }

    /** Curves are appended. */
    @Override
    public ComponentHandle createHandle(Curve curve) {
        return curve instanceof CurveEvent ? new ComponentHandle(this) : null;
    }

    /** The settings, not the curves. */
    @Override
    public Graph copy() {
        Graph g = new Graph();
        copySettingsTo(g);
        return g;
    }
}
