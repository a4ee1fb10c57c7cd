package dorvira;

/**
 * A fit interval from start to end in x, with the statistics of the data in it: the first and last
 * row, the y-weighted mean, variance, skewness and kurtosis of x, the total of y, the area
 * (integral) and the number of samples.
 */
public class DataPoint {

    private final double start;
    private final double end;
    private int startIndex = -1, endIndex = -1, sampleCount;
    private double mean, variance, skewness, kurtosis, total, area;

    public DataPoint(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public double getStart() { return start; }
    public double getEnd() { return end; }
    public double getLeft() { return Math.min(start, end); }
    public double getRight() { return Math.max(start, end); }
    /** The spread of x: the root of the variance. */
    public double getSpread() { return Math.sqrt(variance); }

    /** start <= x <= end; a NaN end leaves that side open. */
    public boolean contains(double x) {
        return !(x < start) && !(x > end);
    }

    /** Clears the statistics. */
    public void reset() {
        startIndex = endIndex = -1;
        sampleCount = 0;
        mean = variance = skewness = kurtosis = total = area = Double.NaN;
    }

    public void setStartIndex(int i) { startIndex = i; }
    public int getStartIndex() { return startIndex; }
    public void setEndIndex(int i) { endIndex = i; }
    public int getEndIndex() { return endIndex; }
    public void setMean(double v) { mean = v; }
    public double getMean() { return mean; }
    public void setVariance(double v) { variance = v; }
    public double getVariance() { return variance; }
    public void setSkewness(double v) { skewness = v; }
    public double getSkewness() { return skewness; }
    public void setKurtosis(double v) { kurtosis = v; }
    public double getKurtosis() { return kurtosis; }
    public void setTotal(double v) { total = v; }
    public double getTotal() { return total; }
    public void setArea(double v) { area = v; }
    public double getArea() { return area; }
    public void setSampleCount(int n) { sampleCount = n; }
    public int getSampleCount() { return sampleCount; }

    public DataPoint copy() {
        return new DataPoint(start, end);
    }
}
