package dorvira;

/**
 * The pixel frame of a plot: data to pixel mapping and the plot area in pixels (getPlotBounds and
 * getBounds are one; getInnerBounds is the data range).
 */
public interface PlotSettings {
    double mapX(double x);

    double mapY(double y);

    Bounds getPlotBounds();

    default Bounds getBounds() {
        return getPlotBounds();
    }

    Bounds getInnerBounds();
}
