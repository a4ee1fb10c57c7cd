/*
 * Runs one least-squares fit of a fit plot with the Levenberg-Marquardt optimizer of Apache
 * Commons Math. fit compiles formula models first, then gathers the unlocked variables and the
 * data points inside the fit intervals. For each trial point, the optimizer's model writes the
 * values into those shared variables, sums the plot's curves through values and builds the
 * Jacobian by forward differences. At the end the variables keep the optimum and get scaled
 * standard deviations.
 */
package dorvira;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.util.Pair;

/**
 * Fits a fit plot's curves to its data by least squares (Levenberg-Marquardt): the sum of all its
 * fit curves is matched to the data y at the rows whose x lies in the fit's intervals, varying the
 * unlocked variables of the task's curves within their limits. The variables get the fitted values
 * and their standard deviations.
 */
public class CurveFitter {

    final FitPlot plot;
    /**
     * Caps both the evaluations and the iterations of the optimizer.
     */
    final int maxEvaluations;

    CurveFitter(FitPlot plot, int maxEvaluations) {
        this.plot = plot;
        this.maxEvaluations = maxEvaluations;
    }

    /** Throws PlotEvent when a formula of the task does not compile. */
    public FitResult fit(final FitTask task, Fit fit) throws PlotEvent {
        // Each unlocked variable appears once, in first-seen order, and its index here is its
        // position in the optimizer's parameter vector, so a variable shared by two curves is
        // fitted as one parameter.
        final List vars = new ArrayList();
        for (Iterator i = task.getCurves().iterator(); i.hasNext();) {
            CurveSource model = ((FitCurve) i.next()).getModel();
            if (model instanceof FormulaModel) ((FormulaModel) model).compile();
            for (Variable v : model.getParameters()) {
                if (!v.isLocked() && !vars.contains(v)) vars.add(v);
            }
        }
        Column xc = plot.getDataX(), yc = plot.getDataY();
        final DoubleList xs = new DoubleList(), ys = new DoubleList();
        for (int row = 0; row < xc.getRowCount(); row++) {
            double x = xc.getValue(row), y = yc.getValue(row);
            // Rows with NaN in x or y, or with x outside the fit's intervals, are left out.
            if (!Double.isNaN(x) && !Double.isNaN(y) && fit.contains(x)) {
                xs.add(x);
                ys.add(y);
            }
        }
        final List curves = new ArrayList(plot.getCurves());
        // With nothing to vary or no points, the current curves are only scored by their sum of
        // squared residuals, with zero iterations.
        if (vars.isEmpty() || xs.size() == 0) {
            return new FitResult(chiSquare(curves, xs, ys), xs.size(), 0);
        }
        MultivariateJacobianFunction model = new MultivariateJacobianFunction() {
            public Pair value(RealVector point) {
                double[] p = point.toArray();
                set(vars, p);
                double[] f = values(curves, xs);
                Array2DRowRealMatrix jacobian = new Array2DRowRealMatrix(f.length, p.length);
                for (int j = 0; j < p.length; j++) {
                    // The forward-difference step scales with the value and never drops below
                    // 1e-10: p=2 gives h=2e-7, p=0 gives h=1e-10. The variable is restored before
                    // the next column, so each column varies one parameter.
                    double h = 1e-7 * Math.max(Math.abs(p[j]), 1e-3);
                    ((Variable) vars.get(j)).setValue(p[j] + h);
                    double[] fh = values(curves, xs);
                    ((Variable) vars.get(j)).setValue(p[j]);
                    for (int i = 0; i < f.length; i++) jacobian.setEntry(i, j, (fh[i] - f[i]) / h);
                }
                plot.throttleUpdate(task);
                return new Pair(new ArrayRealVector(f, false), jacobian);
            }
        };
        double[] start = new double[vars.size()];
        for (int j = 0; j < start.length; j++) start[j] = ((Variable) vars.get(j)).getValue();
        // Stopping the task makes the checker report convergence, which ends the run at the
        // current point.
        LeastSquaresOptimizer.Optimum optimum = new LevenbergMarquardtOptimizer().optimize(
            new LeastSquaresBuilder()
                .start(start)
                .model(model)
                .target(java.util.Arrays.copyOf(ys.toArray(), ys.size()))
                .parameterValidator(point -> {
                    // Clamps each trial value into the variable's [min, max] range: with limits 0
                    // and 10, a step to -3 becomes 0.
                    for (int j = 0; j < point.getDimension(); j++) {
                        Variable v = (Variable) vars.get(j);
                        point.setEntry(j, Math.min(v.getMax(), Math.max(v.getMin(), point.getEntry(j))));
                    }
                    return point;
                })
                .checker((iteration, previous, current) -> task.isStopped())
                .maxEvaluations(maxEvaluations)
                .maxIterations(maxEvaluations)
                .build());
        // The optimum is written back into the variables, so the curves show the fitted values.
        double[] p = optimum.getPoint().toArray();
        set(vars, p);
        // Degrees of freedom: 10 points and 3 parameters give 7.
        int dof = xs.size() - p.length;
        // getCost is the norm of the residual vector, so its square is the sum of squared
        // residuals.
        double chi2 = optimum.getCost() * optimum.getCost();
        RealVector sigma = null;
        try {
            sigma = optimum.getSigma(1e-14);
        }
        catch (SingularMatrixException e) {
            // no deviations
        }
        // Each deviation is the covariance sigma scaled by sqrt(chi2/dof); a singular covariance
        // or a dof of 0 or less gives NaN.
        for (int j = 0; j < p.length; j++) {
            ((Variable) vars.get(j)).setStdDev(sigma == null || dof <= 0 ? Double.NaN
                : sigma.getEntry(j) * Math.sqrt(chi2 / dof));
        }
        return new FitResult(chi2, xs.size(), optimum.getIterations());
    }

    private static void set(List vars, double[] p) {
        for (int j = 0; j < p.length; j++) ((Variable) vars.get(j)).setValue(p[j]);
    }

    /** The sum of the curves at each x. */
    private static double[] values(List curves, DoubleList xs) {
        double[] f = new double[xs.size()];
        for (int i = 0; i < f.length; i++) {
            for (Iterator c = curves.iterator(); c.hasNext();) {
                // Every curve of the plot is summed at each x, not only the curves of the task.
                f[i] += ((FitCurve) c.next()).getModel().evaluate(xs.get(i));
            }
        }
        return f;
    }

    private static double chiSquare(List curves, DoubleList xs, DoubleList ys) {
        double[] f = values(curves, xs);
        double sum = 0;
        for (int i = 0; i < f.length; i++) sum += (ys.get(i) - f[i]) * (ys.get(i) - f[i]);
        return sum;
    }
}
