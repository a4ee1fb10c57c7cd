/*
 * Linear interpolation kernel whose weight falls from 1 at distance 0 to 0 at distance 1 and
 * beyond.
 */
package dorvira;

public class BilinearKernel implements Interpolator {

    @Override
    public double getSupport() {
        return 1;
    }
    
    @Override
    public final double weight(double x) {
        if (x < 0) {
            x = -x;
        }
        if (x < 1) {
            return 1 - x;
        }
        return 0;
    }

    @Override
    public void computeCoefficients(double[] intervals, double x, double result[]) {
        // u is x's fraction of intervals[1]..intervals[2]; with 1, 3 and x = 1.5, u = 0.25, giving
        // weights 0.75 and 0.25.
        double u=(x-intervals[1])/(intervals[2]-intervals[1]);
        result[0]=0;
        result[1]=1-u;
        result[2]=u;
        result[3]=0;
    }

    @Override
    public String getName() {
        return "Bilinear";
    }
    
}
