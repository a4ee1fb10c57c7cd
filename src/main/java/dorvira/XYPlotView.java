package dorvira;

/**
 * The editor window of a fit plot.
 */
public class XYPlotView extends Fitter implements SelectableHandle {
    private final FitPlot fitPlot;
    private final ExportTool plot;
    /** The fit controls beside the plot. */
    final FitPanel controls;

    public XYPlotView(Environment env, FitPlot fitPlot) {
        super(env);
        this.fitPlot = fitPlot;
        plot = new ExportTool(env, fitPlot);
        panel.add(plot);
        controls = new FitPanel(env, fitPlot);
        panel.add(controls, java.awt.BorderLayout.EAST);
        // room for the plot beside the controls, unless the project gives a size
        setStoredSize(new java.awt.Dimension(800, 450));
    }

    @Override
    public void release() {
        controls.release();
        plot.release();
    }

    @Override
    public Item getCurve() {
        return fitPlot;
    }

    public FitPlot getFitPlot() {
        return fitPlot;
    }

    public ExportTool getPlot() {
        return plot;
    }

    /** Curve index of the plot's axes was selected in the view: the fit controls select it too. */
    @Override
    public void select(int index) {
        int row = fitPlot.getCurves().indexOf(fitPlot.getPlot().getCurves().get(index));
        if (row >= 0) controls.curveTable.setRowSelectionInterval(row, row);
        else clear();
    }

    @Override
    public void clear() {
        controls.curveTable.clearSelection();
    }
}
