package dorvira;

/**
 * A hit on the start or end edge of a fit interval.
 */
public class IntervalEdgeHit {
    final DataPoint range;
    final boolean start;

    public IntervalEdgeHit(DataPoint range, boolean start) {
        this.range = range;
        this.start = start;
    }
}
