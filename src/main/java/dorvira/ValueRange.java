package dorvira;

/**
 * A range of values from min to max.
 */
public class ValueRange {

    private final double min, max;

    public ValueRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() { return min; }
    public double getMax() { return max; }
}
