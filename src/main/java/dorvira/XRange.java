package dorvira;

/**
 * An x interval from start to end; getMinX/getMaxX give the smaller and larger end.
 */
public class XRange {
    private final double start;
    private final double end;

    public XRange(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public double getMinX() {
        return Math.min(start, end);
    }

    public double getMaxX() {
        return Math.max(start, end);
    }
}
