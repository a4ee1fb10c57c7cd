package dorvira;

/**
 * The editor window of a fit plot.
 */
public class XYPlotView extends Fitter {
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
}
