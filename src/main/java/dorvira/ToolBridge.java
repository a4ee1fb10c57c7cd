package dorvira;

import java.awt.Point;

/**
 * The page of a plot canvas as painted: pixels per point of the size last painted at, the
 * canvas's zoom and visible part.
 */
public class ToolBridge implements PlotContext {
    private final PlotCanvas canvas;

    public ToolBridge(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public double getScaleX() {
        return canvas.lastViewSize.width / canvas.page.getWidth();
    }

    @Override
    public double getScaleY() {
        return canvas.lastViewSize.height / canvas.page.getHeight();
    }

    @Override
    public double getScale() {
        return canvas.getScale();
    }

    @Override
    public Bounds getTransform() {
        Point o = canvas.getOrigin();
        return new Bounds(o.x, o.y, o.x + canvas.getVisibleSize().width, o.y + canvas.getVisibleSize().height);
    }

    /** A pixel of the page to points. */
    @Override
    public PixelOffset toPlotOffset(Point p) {
        return new PixelOffset(p.x / getScaleX(), p.y / getScaleY());
    }
}
