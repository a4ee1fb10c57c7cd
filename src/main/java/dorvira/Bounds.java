package dorvira;

/**
 * An x and y extent, such as of a curve's data.
 */
public class Bounds extends XRange {
    private final double minY;
    private final double maxY;

    public Bounds(double minX, double maxX, double minY, double maxY) {
        super(minX, maxX);
        this.minY = minY;
        this.maxY = maxY;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /** The extent of both; a NaN side counts as none. */
    Bounds union(Bounds b) {
        return new Bounds(min(getMinX(), b.getMinX()), -min(-getMaxX(), -b.getMaxX()),
                          min(minY, b.minY), -min(-maxY, -b.maxY));
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.min(a, b);
    }
}
