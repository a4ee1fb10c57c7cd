package dorvira;

/**
 * Makes the fitters of a project's fit plots.
 */
public class Fitters {
    /** The solver gives up after this many model evaluations. */
    int maxEvaluations = 10000;

    public CurveFitter createFitter(FitPlot plot) {
        return new CurveFitter(plot, maxEvaluations);
    }
}
