package dorvira;

/**
 * The point of a curve nearest to the pointer: a data point by index, or a point (x, y) of a
 * function or colour map, at squared pixel distance. HoverTarget is its other name.
 */
public class NearestHit extends HitResult {
    private final AxesCanvas canvas;
    private final CurveEvent curve;
    private final int index;
    private final double x, y, distance;

    public NearestHit(AxesCanvas canvas, CurveEvent curve, int index, double distance) {
        this.canvas = canvas;
        this.curve = curve;
        this.index = index;
        this.x = ((DataCurve) curve).getSource().getX(index);
        this.y = ((DataCurve) curve).getSource().getY(index);
        this.distance = distance;
    }

    public NearestHit(AxesCanvas canvas, CurveEvent curve, double x, double y, double distance) {
        this.canvas = canvas;
        this.curve = curve;
        this.index = -1;
        this.x = x;
        this.y = y;
        this.distance = distance;
    }

    public AxesCanvas getCanvas() { return canvas; }
    public CurveEvent getCurve() { return curve; }
    public CurveEvent getItem() { return curve; }
    public int getIndex() { return index; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getDistance() { return distance; }

    /** The data of a data point hit; null for other hits. */
    public DataSet getDataSet() {
        return index >= 0 ? ((DataCurve) curve).getSource() : null;
    }
}
