package dorvira;

/**
 * Recomputes a fit plot's interval statistics when its sum fit's intervals change, but not for the
 * notice the recomputation itself gives (updatingSum).
 */
class SumFitListener implements ChangeListener3 {
    final FitPlot plot;

    SumFitListener(FitPlot plot) {
        this.plot = plot;
    }

    @Override
    public void notifyChanged() {
        if (!plot.updatingSum) plot.recalculate();
    }
}
