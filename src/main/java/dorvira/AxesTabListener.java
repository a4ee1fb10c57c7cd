package dorvira;

/**
 * Shows the settings of one axes of a figure.
 */
public interface AxesTabListener {
    void selectAxesTab(int axesIndex);

    void showAxesGeneralTab();

    void selectAxes(int axesIndex);
}
