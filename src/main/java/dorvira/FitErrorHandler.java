/*
 * When the fit thread it handles dies from an uncaught throwable, it marks the fit task stopped
 * and reports the throwable, with the plot, to the callback.
 */
package dorvira;

/**
 * Reports what a fit thread throws to its callback.
 */
class FitErrorHandler implements Thread.UncaughtExceptionHandler {
    final FitPlot plot;
    final FitTask task;
    final FitCallback callback;

    FitErrorHandler(FitPlot plot, FitTask task, FitCallback callback) {
        this.plot = plot;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        task.setStopped(true);
        callback.fitFailed(plot, e);
    }
}
