package dorvira;

/**
 * Told when a plot canvas changes size.
 */
public interface ViewListener {
    void viewChanged(PlotCanvas canvas);
}
