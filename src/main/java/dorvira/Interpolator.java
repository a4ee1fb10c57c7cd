package dorvira;

/**
 * A resampling kernel: weights of the four samples around x (positions intervals[0..3]).
 */
public interface Interpolator {
    double getSupport();

    double weight(double x);

    void computeCoefficients(double[] intervals, double x, double[] result);

    String getName();
}
