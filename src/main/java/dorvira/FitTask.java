package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The curves one fit run varies; setStopped(true) ends the run after its current step.
 */
public class FitTask {

    final FitPlot plot;
    private final List curves;
    private volatile boolean stopped;

    public FitTask(FitPlot plot, FitCurve curve) {
        this(plot, Collections.singletonList(curve));
    }

    public FitTask(FitPlot plot, List curves) {
        this.plot = plot;
        this.curves = new ArrayList(curves);
    }

    public List getCurves() {
        return curves;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
