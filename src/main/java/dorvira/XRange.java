package dorvira;

/**
 * An x interval.
 */
public class XRange {
    private final double minX;
    private final double maxX;

    public XRange(double minX, double maxX) {
        this.minX = minX;
        this.maxX = maxX;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }
}
