package dorvira;

/**
 * Cubic convolution interpolation kernel.
 */
public class BicubicKernel implements Interpolator {

    /** Kernel parameter; -0.5 by default. */
    protected final double tension;

    protected BicubicKernel(double tension) {
        this.tension = tension;
    }

    public BicubicKernel() {
        this(-0.5);
    }

    @Override
    public double getSupport() {
        return 2;
    }
    
    /**
     * Computes a cubic weighting function for a point at distance x from a sample point.
     * @param x is distance from sample point
     * @return weight for sample point
     */
    @Override
    public final double weight(double x) {
        if (x == 0) {
            return 1;
        } else if (x < 0) {
            x = -x;
        }
        double xsq = x*x;
        double xcu = x*x*x;
        if (x < 1) {
            return (tension+2)*xcu - (tension+3)*xsq + 1;
        } else if (x < 2) {
            return tension*xcu - 5*tension*xsq + 8*tension*x - 4*tension;
        } else {
            return 0;
        }
    }
    
    // Relative position of x within the span x0..x1
    private static double ratio(double x0, double x1, double x) {
        return (x-x0) / (x1-x0);
    }
    
    /**
     * Computes the weights of the four samples at the given intervals for position x.
     */
    @Override
    public void computeCoefficients(double[] intervals, double x, double result[]) {

        double r1 = intervals[0];
        double r2 = intervals[3];

        // Normalize all positions to the span intervals[0]..intervals[3].
        double u  = ratio(r1, r2, x);

        double u0 = ratio(r1, r2, intervals[0]);
        double u1 = ratio(r1, r2, intervals[1]);
        double u2 = ratio(r1, r2, intervals[2]);
        double u3 = ratio(r1, r2, intervals[3]);
        
        // Compute intermediate results
        double usq = u*u;
        double u1sq = u1*u1;
        double u2sq = u2*u2;
        double u1cu = u1*u1*u1;
        double u2cu = u2*u2*u2;
        double denom = (u2-u1)*(u2-u1)*(u2-u1);
        
        result[0] = (u1 - u)*(u2 - u)*(u2 - u) / (2*(u1 - u0)*(u2 - u1)*(u2 - u1));
        result[1] = ((u2 - u)*(u1*u2sq - 2*u0*u2sq + u*u2sq - 4*u1sq*u2 + 5*u0*u1*u2 + u*u1*u2
                 - u*u0*u2 - usq*u2 + u1cu - u0*u1sq + 2*u*u1sq - 3*u*u0*u1 - usq*u1 + 2*usq*u0)) / (2*(u1 - u0)*denom);
        result[2] = -((u1 - u)*(u2sq*u3 - 5*u1*u2*u3 + 3*u*u2*u3 + 2*u1sq*u3 + u*u1*u3 - 2*usq*u3
                 - u2cu + 4*u1*u2sq - 2*u*u2sq - u1sq*u2 - u*u1*u2 + usq*u2 - u*u1sq
                 + usq*u1)) / (2*denom*(u3 - u2));
        result[3] = -((u1 - u)*(u1 - u)*(u2 - u)) / (2*(u2 - u1)*(u2 - u1)*(u3 - u2));
    }

    @Override
    public String getName() {
        return "Bicubic";
    }

}
