package dorvira;

/**
 * Redraws a graph's page when what the graph shows changes (GraphView.addListener).
 */
public class SourceChangeListener {
    final PlotCanvas2 canvas;

    public SourceChangeListener(PlotCanvas2 canvas) {
        this.canvas = canvas;
    }

    public void sourceChanged() {
        canvas.getView().repaintIfNeeded();
    }
}
