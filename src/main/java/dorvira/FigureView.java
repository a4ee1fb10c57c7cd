package dorvira;

/**
 * The editor window of a figure; PlotView is its other name.
 */
public class FigureView extends Fitter {
    private final Figure figure;
    private final ExportTool plot;

    public FigureView(Environment env, Figure figure) {
        super(env);
        this.figure = figure;
        plot = new ExportTool(env, figure);
        panel.add(plot);
        new ContextMenu(env, this, figure);
    }

    /** Builds the page again from the figure. */
    public void refresh() {
        plot.refreshPlot();
    }

    @Override
    public Item getCurve() {
        return figure;
    }

    public ExportTool getPlot() {
        return plot;
    }

    @Override
    public void release() {
        plot.release();
    }
}
