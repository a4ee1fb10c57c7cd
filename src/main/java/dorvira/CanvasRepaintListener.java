package dorvira;

/**
 * Told when a plot canvas's range changes and it asks to be redrawn (PlotCanvas.fireRepaint).
 */
public interface CanvasRepaintListener {
    void repaintRequested();
}
