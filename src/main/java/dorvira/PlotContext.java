package dorvira;

import java.awt.Point;

/**
 * The page as the canvas shows it: pixels per page unit (points) in x and y, the zoom scale, the
 * visible part in pixels (getTransform) and pixel to page conversion. ToolContext is its other name.
 */
public interface PlotContext {
    double getScaleX();

    double getScaleY();

    /** The zoom factor of the canvas. */
    double getScale();

    /** The visible part of the page, in pixels. */
    Bounds getTransform();

    PixelOffset toPlotOffset(Point p);

    default double scaleX(double px) {
        return px / getScaleX();
    }

    default double scaleY(double px) {
        return px / getScaleY();
    }
}
