package dorvira;

/**
 * Told by the active plot of what the toolbar must follow.
 */
public interface ToolBarListener {
    void onPlotChanged(ExportTool plot);

    void onObjectSelected(Graph obj);

    void onPlotClosed();

    /** A one-shot drawing is done. */
    void onToolReset();

    void onEnabledChanged(boolean enabled);

    void onRepaint();
}
