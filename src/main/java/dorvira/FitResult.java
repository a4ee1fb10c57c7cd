package dorvira;

/**
 * The outcome of a fit run: the sum of squared residuals, the samples and the solver iterations.
 */
public class FitResult {
    private final double chiSquare;
    private final int samples;
    private final int iterations;

    public FitResult(double chiSquare, int samples, int iterations) {
        this.chiSquare = chiSquare;
        this.samples = samples;
        this.iterations = iterations;
    }

    public double getChiSquare() {
        return chiSquare;
    }

    public int getSamples() {
        return samples;
    }

    public int getIterations() {
        return iterations;
    }
}
