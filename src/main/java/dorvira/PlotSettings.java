package dorvira;

/**
 * The pixel frame of a plot: data to pixel mapping and the plot area in pixels (getPlotBounds and
 * getBounds are one; getInnerBounds is the data range). PlotFrameHolder is its other name, whose
 * names xToPixel, yToPixel, getViewBounds and getDataBounds mean the same: an implementation
 * overrides one of each pair.
 */
public interface PlotSettings {
    default double mapX(double x) {
        return xToPixel(x);
    }

    default double mapY(double y) {
        return yToPixel(y);
    }

    default Bounds getPlotBounds() {
        return getViewBounds();
    }

    default Bounds getBounds() {
        return getPlotBounds();
    }

    default Bounds getInnerBounds() {
        return getDataBounds();
    }

    default double xToPixel(double x) {
        return mapX(x);
    }

    default double yToPixel(double y) {
        return mapY(y);
    }

    default Bounds getViewBounds() {
        return getPlotBounds();
    }

    default Bounds getDataBounds() {
        return getInnerBounds();
    }
}
