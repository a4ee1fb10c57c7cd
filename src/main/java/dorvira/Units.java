package dorvira;

import java.util.Properties;

/**
 * The page of a plot: its width and height in points, background and export resolution. A
 * setting not set reads as in page.properties.
 */
public class Units extends PlotCopy {
    private static final Properties DEFAULTS = CurveStyle.load("page.properties");
    /** Points in cm, inch and point, the units page sizes are shown in. */
    public static final double[] SCALES = {2.54 / 72, 1.0 / 72, 1.0};
    public static final double[] UNIT_FACTORS = SCALES;
    public static final String[] UNIT_LABELS = {"cm", "in", "pt"};

    @Override
    public String get(Object key) {
        String s = super.get(key);
        return s != null ? s : DEFAULTS.getProperty((String) key);
    }

    @Override
    Properties defaults() {
        return DEFAULTS;
    }

    public Units copy() {
        Units u = new Units();
        u.copyFrom(this);
        return u;
    }

    public double getWidth() {
        return getDouble("width");
    }

    public double getHeight() {
        return getDouble("height");
    }

    /** Dots per inch of exported images. */
    public double getResolution() {
        return getDouble("resolution");
    }
}
