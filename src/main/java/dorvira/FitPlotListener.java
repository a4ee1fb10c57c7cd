package dorvira;

import java.util.List;

/**
 * Told of a fit plot's curves and data.
 */
public interface FitPlotListener {
    void curvesAdded(FitPlot plot, List curves);
    void curvesRemoved(FitPlot plot, List curves);
    void fitReset(FitPlot plot);
    void dataChanged();
}
