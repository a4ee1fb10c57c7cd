/*
 * Axes graph tied to a FitPlot: fit curves other than the sum curve get handles at the plot's
 * sum-curve index, and all other curves get none.
 */
package dorvira;

class FitPlotAxes extends Graph {

    final FitPlot fitPlot;

    FitPlotAxes(FitPlot fitPlot) {
        super();
        this.fitPlot = fitPlot;
    }

    @Override
    public ComponentHandle createHandle(Curve curve) {
        if (curve instanceof FitCurve && !(((FitCurve) curve).getModel() instanceof SumCurveGroup)) {
            return new ComponentHandle(this, fitPlot.getSumCurveIndex());
        }
        return null;
    }

}
