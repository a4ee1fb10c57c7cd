package dorvira;

import java.awt.geom.GeneralPath;

/**
 * Builds the line of a curve segment by segment and, along the same points, the area under it.
 * With step, each point is reached by a horizontal then a vertical line. Points are kept within
 * the bounds widened by the line width, so far-off points do not make huge coordinates.
 */
public class CurveShapeBuilder {
    private final boolean step;
    private final double minX, minY, maxX, maxY;
    private GeneralPath line, fill;
    private PixelOffset last;

    public CurveShapeBuilder(boolean step, double minX, double minY, double maxX, double maxY, double width, int capacity) {
        this.step = step;
        this.minX = minX - width;
        this.minY = minY - width;
        this.maxX = maxX + width;
        this.maxY = maxY + width;
        line = new GeneralPath(GeneralPath.WIND_NON_ZERO, capacity);
        fill = new GeneralPath(GeneralPath.WIND_NON_ZERO, capacity);
    }

    private double clampX(double x) {
        return Math.max(minX, Math.min(maxX, x));
    }

    private double clampY(double y) {
        return Math.max(minY, Math.min(maxY, y));
    }

    public void moveTo(double x, double y) {
        line.moveTo(clampX(x), clampY(y));
        fill.moveTo(clampX(x), clampY(y));
        last = new PixelOffset(x, y);
    }

    public void lineTo(double x, double y) {
        if (step && last != null) {
            line.lineTo(clampX(x), clampY(last.y));
            fill.lineTo(clampX(x), clampY(last.y));
        }
        line.lineTo(clampX(x), clampY(y));
        fill.lineTo(clampX(x), clampY(y));
        last = new PixelOffset(x, y);
    }

    public GeneralPath getLinePath() {
        return line;
    }

    public GeneralPath getFillPath() {
        return fill;
    }

    /** The area goes on from the last point of the line (to its baseline). */
    public void startBaseline() {
        if (last != null) fill.lineTo(clampX(last.x), clampY(last.y));
    }

    public void closeArea() {
        fill.closePath();
    }

    /** Starts a new segment: the line and area so far are dropped. */
    public void endSegment() {
        line = new GeneralPath();
        fill = new GeneralPath();
        last = null;
    }

    /** The last point added, unclamped; null at the start of a segment. */
    public PixelOffset getLastPoint() {
        return last;
    }
}
