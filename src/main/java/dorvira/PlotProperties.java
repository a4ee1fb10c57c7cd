package dorvira;

/**
 * The settings of an axes: ranges (x_min..y_max), titles, grid, legend, fonts.
 */
public class PlotProperties extends PlotCopy {
    /** font is "Family size", e.g. "Dialog 14". */
    public void setFont(String key, String font) {
        setString(key, font);
    }

    public PlotProperties copy() {
        PlotProperties p = new PlotProperties();
        p.copyFrom(this);
        return p;
    }
}
