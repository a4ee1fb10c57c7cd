package dorvira;

/**
 * Keeps a fit plot's curve list in step with the curves put into or taken out of it.
 */
class FitPlotRefreshListener extends ContainerAdapter {
    final FitPlot plot;

    FitPlotRefreshListener(FitPlot plot) {
        this.plot = plot;
    }

    @Override
    public void onInserted(ContainerEvent e) {
        plot.addCurves(e.getIndices(), e.getChildren());
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        plot.removeCurves(e.getIndices(), e.getChildren());
    }

    @Override
    public void onChanged(ContainerEvent e) {
        plot.syncCurves();
    }
}
