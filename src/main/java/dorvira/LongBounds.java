package dorvira;

/**
 * A rectangle of whole pixels from (x1, y1) to (x2, y2), both included.
 */
public class LongBounds {
    private final long x1, y1, x2, y2;

    public LongBounds(long x1, long y1, long x2, long y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public long getX1() { return x1; }
    public long getY1() { return y1; }
    public long getX2() { return x2; }
    public long getY2() { return y2; }

    public LongBounds intersect(LongBounds b) {
        return new LongBounds(Math.max(x1, b.x1), Math.max(y1, b.y1), Math.min(x2, b.x2), Math.min(y2, b.y2));
    }
}
