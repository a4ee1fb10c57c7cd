package dorvira;

/**
 * Told of a plot canvas's changes: its page, a graph, the selection, in-place editing and focus.
 */
public interface CanvasChangeListener {
    void canvasChanged();

    void graphChanged(Graph graph);

    void selectionChanged();

    void editingChanged(boolean editing);

    void focusRequested();
}
