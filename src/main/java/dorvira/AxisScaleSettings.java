package dorvira;

/**
 * How an axis places its ticks: a fixed increment and first tick, or about majorNum ticks; minorNum
 * minor ticks between majors. min and max are the labelled range the ticks were made for.
 */
public class AxisScaleSettings {
    final boolean fixedIncr, fixedFirst;
    final double incr, first;
    final int majorNum, minorNum;
    double min, max;

    public AxisScaleSettings(boolean fixedIncr, double incr, boolean fixedFirst, double first, int majorNum, int minorNum) {
        this.fixedIncr = fixedIncr;
        this.incr = incr;
        this.fixedFirst = fixedFirst;
        this.first = first;
        this.majorNum = majorNum;
        this.minorNum = minorNum;
    }

    public double getMin() { return min; }
    public double getMax() { return max; }
}
