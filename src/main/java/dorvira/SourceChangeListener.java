package dorvira;

/**
 * Redraws a graph's page when what the graph shows changes (GraphView.addListener).
 */
public class SourceChangeListener {
    final AxesCanvas canvas;

    public SourceChangeListener(AxesCanvas canvas) {
        this.canvas = canvas;
    }

    public void sourceChanged() {
        canvas.getView().repaintIfNeeded();
    }
}
