package dorvira;

/**
 * Kernels by name ("Bilinear", "Bicubic"); the default takes the nearest sample.
 */
public class InterpolatorFactory {
    private static final InterpolatorFactory INSTANCE = new InterpolatorFactory();

    public static InterpolatorFactory getInstance() {
        return INSTANCE;
    }

    public Interpolator create(Object name) {
        return "Bicubic".equals(name) ? new BicubicKernel() : new BilinearKernel();
    }

    /** No interpolation: the nearer of the two middle samples. */
    public Interpolator createDefault() {
        return new Interpolator() {
            public double getSupport() { return 0.5; }
            public double weight(double x) { return Math.abs(x) < 0.5 ? 1 : 0; }
            public void computeCoefficients(double[] p, double x, double[] r) {
                boolean left = x - p[1] < p[2] - x;
                r[0] = 0; r[1] = left ? 1 : 0; r[2] = left ? 0 : 1; r[3] = 0;
            }
            public String getName() { return "None"; }
        };
    }
}
