package dorvira;

import java.util.Iterator;

/**
 * Run on the Swing thread: the fitted curves tell their listeners that their values changed, so
 * the plot redoes its baseline and statistics.
 */
class FitUpdateTask implements Runnable {
    final FitPlot plot;
    final FitTask task;

    FitUpdateTask(FitPlot plot, FitTask task) {
        this.plot = plot;
        this.task = task;
    }

    @Override
    public void run() {
        for (Iterator i = task.getCurves().iterator(); i.hasNext();) {
            ((FitCurve) i.next()).fireCurveChanged(2);
        }
    }
}
