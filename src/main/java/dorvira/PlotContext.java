package dorvira;

import java.awt.Point;

/**
 * The page as the canvas shows it: pixels per page unit (points) in x and y, the zoom scale, the
 * visible part in pixels (getTransform) and pixel to page conversion. ToolContext is its other name.
 * getWidth and getHeight, as the plot's labels use them, are the pixels per point too.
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

    /** Page units to pixels. */
    default double toView(double x) {
        return x * getScaleX();
    }

    default double getWidth() {
        return getScaleX();
    }

    default double getHeight() {
        return getScaleY();
    }

    /** The pixels per point a function is sampled at. */
    default double getRatio() {
        return getScaleX();
    }
}
