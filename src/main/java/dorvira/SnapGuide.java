package dorvira;

/**
 * A line an element snaps to while dragged: vertical (orientation 0) at a page x or horizontal (1)
 * at a page y, in points, along a side of its owner.
 */
public class SnapGuide {
    private final PlotColors owner;
    private final int orientation;
    private final double position;

    public SnapGuide(PlotColors owner, int orientation, double position) {
        this.owner = owner;
        this.orientation = orientation;
        this.position = position;
    }

    public PlotColors getOwner() { return owner; }
    public int getOrientation() { return orientation; }
    public double getPosition() { return position; }
}
