package dorvira;

import java.awt.Point;

/**
 * A rectangle from corner (x1, y1) to corner (x2, y2), such as the extent of a curve's data or a
 * plot's pixels. The min/max getters give the smaller and larger of each pair.
 */
public class Bounds extends XRange {
    private final double y1;
    private final double y2;

    public Bounds(double x1, double y1, double x2, double y2) {
        super(x1, x2);
        this.y1 = y1;
        this.y2 = y2;
    }

    public double getX1() { return getStart(); }
    public double getX2() { return getEnd(); }
    public double getY1() { return y1; }
    public double getY2() { return y2; }

    public double getMinY() {
        return Math.min(y1, y2);
    }

    public double getMaxY() {
        return Math.max(y1, y2);
    }

    public double getX() { return getMinX(); }
    public double getY() { return getMinY(); }
    public double getWidth() { return getMaxX() - getMinX(); }
    public double getHeight() { return getMaxY() - getMinY(); }
    public double getCenterX() { return (getMinX() + getMaxX()) / 2; }
    public double getCenterY() { return (getMinY() + getMaxY()) / 2; }

    public boolean contains(Point p) {
        return p.x >= getMinX() && p.x <= getMaxX() && p.y >= getMinY() && p.y <= getMaxY();
    }

    public XRange getRangeX() { return new XRange(getX1(), getX2()); }
    public XRange getRangeY() { return new XRange(y1, y2); }

    public Bounds scale(double sx, double sy) {
        return new Bounds(getX1() * sx, y1 * sy, getX2() * sx, y2 * sy);
    }

    /** The common part; empty (zero width or height) when they do not meet. */
    public Bounds intersect(Bounds b) {
        double l = Math.max(getMinX(), b.getMinX()), t = Math.max(getMinY(), b.getMinY());
        return new Bounds(l, t, Math.max(l, Math.min(getMaxX(), b.getMaxX())), Math.max(t, Math.min(getMaxY(), b.getMaxY())));
    }

    /** The extent of both; a NaN side counts as none. */
    Bounds union(Bounds b) {
        return new Bounds(min(getMinX(), b.getMinX()), min(getMinY(), b.getMinY()),
                          -min(-getMaxX(), -b.getMaxX()), -min(-getMaxY(), -b.getMaxY()));
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.min(a, b);
    }
}
