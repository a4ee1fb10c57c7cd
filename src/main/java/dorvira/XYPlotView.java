package dorvira;

/**
 * The editor window of a fit plot.
 */
public class XYPlotView extends Fitter {
    private final FitPlot fitPlot;
    private final ExportTool plot;

    public XYPlotView(Environment env, FitPlot fitPlot) {
        super(env);
        this.fitPlot = fitPlot;
        plot = new ExportTool(env, fitPlot);
        panel.add(plot);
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

    @Override
    public void release() {
        plot.release();
    }
}
