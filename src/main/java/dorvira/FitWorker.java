package dorvira;

import javax.swing.SwingUtilities;

/**
 * The "Fit Thread": runs the fitter, keeps the result in the plot, updates the curves on the Swing
 * thread and tells the callback. A model that does not compile ends in fitFailed with its
 * PlotEvent; anything thrown goes to the thread's FitErrorHandler.
 */
class FitWorker extends Thread {
    final FitPlot plot;
    final CurveFitter fitter;
    final Fit fit;
    final FitTask task;
    final FitCallback callback;

    FitWorker(FitPlot plot, CurveFitter fitter, Fit fit, FitTask task, FitCallback callback, FitPlot fitPlot) {
        this.plot = fitPlot;
        this.fitter = fitter;
        this.fit = fit;
        this.task = task;
        this.callback = callback;
    }

    /** Fits of one plot (from its view and its properties window) run one after the other. */
    @Override
    public void run() {
        FitResult result;
        synchronized (plot) {
            try {
                result = fitter.fit(task, fit);
            }
            catch (PlotEvent e) {
                callback.fitFailed(plot, e);
                return;
            }
            plot.fitResult = result;
            try {
                SwingUtilities.invokeAndWait(new FitUpdateTask(plot, task));
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        callback.fitFinished(plot, result);
    }
}
