package dorvira;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The settings of an axes: ranges (x_min..y_max), titles, grid, legend, fonts. A setting not set
 * reads as in axes.properties; an unset range reads as the extent of the axes' data. The plot area
 * is posx, posy, width and height parts of the page.
 */
public class PlotProperties extends PlotCopy {
    private static final Properties DEFAULTS = CurveStyle.load("axes.properties");
    private static final List RANGE = Arrays.asList("x_min", "y_min", "x_max", "y_max");

    @Override
    public String get(Object key) {
        String s = super.get(key);
        return s != null ? s : DEFAULTS.getProperty((String) key);
    }

    @Override
    java.util.Properties defaults() {
        return DEFAULTS;
    }

    /** The ranges are named too: unset, they read as the data's extent. */
    @Override
    public java.util.Set getSettingNames() {
        java.util.Set names = super.getSettingNames();
        names.addAll(RANGE);
        return names;
    }

    @Override
    public double getDouble(String key) {
        int i = RANGE.indexOf(key);
        if (i < 0 || get(key) != null || !(owner instanceof Graph)) return super.getDouble(key);
        Bounds b = ((Graph) owner).getBounds();
        return new double[] {b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY()}[i];
    }

    /** font is "Family size", e.g. "Dialog 14". */
    public void setFont(String key, String font) {
        setString(key, font);
    }

    public void setValue(String key, String value) {
        setString(key, value);
    }

    private Units page() {
        PlotBase plot = owner instanceof Graph ? ((Graph) owner).getPlot() : null;
        return plot != null ? plot.getPageProperties() : new Units();
    }

    /** The left of the plot area on the page, in points. */
    public double getXMin() {
        return getDouble("posx") * page().getWidth();
    }

    public double getXRange() {
        return getDouble("width") * page().getWidth();
    }

    /** The top of the plot area on the page, in points. */
    public double getYMin() {
        return getDouble("posy") * page().getHeight();
    }

    public double getYRange() {
        return getDouble("height") * page().getHeight();
    }

    /** getXMin's other name: where the labels of the plot area are measured from. */
    public double getCanvasX() {
        return getXMin();
    }

    /** Where colour-map legends start, from the plot area's left: its right side. */
    public double getLegendStartX() {
        return getXRange();
    }

    /** The height of a colour-map legend: the plot area's. */
    public double getLegendItemHeight() {
        return getYRange();
    }

    public PlotProperties copy() {
        PlotProperties p = new PlotProperties();
        p.copyFrom(this);
        return p;
    }
}
