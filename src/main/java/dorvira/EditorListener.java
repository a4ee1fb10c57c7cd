package dorvira;

/**
 * Ends the in-place edit of a text on a plot canvas when its editor commits.
 */
public class EditorListener {
    final PlotCanvas canvas;

    public EditorListener(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    public void editingFinished() {
        canvas.commitTextEdit();
    }

    /** Closes the editor, leaving the text as it was. */
    public void editingCanceled() {
        canvas.stopTextEdit();
    }
}
