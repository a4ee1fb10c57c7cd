package dorvira;

/**
 * A point in page or data units, as a pair of doubles.
 */
public class PixelOffset {
    public double x, y;

    public PixelOffset(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }
}
