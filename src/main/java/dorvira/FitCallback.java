package dorvira;

/**
 * Told on the fit thread how a fit run ended.
 */
public interface FitCallback {
    void fitFinished(FitPlot plot, FitResult result);

    /** error is a PlotEvent for a model that does not compile, else what the run threw. */
    void fitFailed(FitPlot plot, Throwable error);
}
