package dorvira;

/**
 * What a fit plot's baseline column shows as its source ("Go to Plot").
 */
public class PlotReference implements DataItem {

    private final FitPlot plot;

    public PlotReference(FitPlot plot) {
        this.plot = plot;
    }

    public FitPlot getPlot() {
        return plot;
    }

    public String getName() {
        return plot.getName();
    }

    public boolean isVisible() {
        return isDisplayed();
    }

    /** True while an editor shows the table of the baseline column. */
    public boolean isDisplayed() {
        Column c = plot.getBaselineY();
        return c != null && c.getContainer() != null && MainWindow.findOpen(plot.getEnvironment(), c.getContainer()) != null;
    }
}
