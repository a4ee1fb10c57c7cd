package dorvira;

import java.awt.Color;
import java.io.InputStream;
import java.util.Properties;

/**
 * How a curve is drawn: line colour, style, width and so on. A setting not set reads as in
 * style.properties.
 */
public class CurveStyle extends ElementStyle {
    private static final Properties DEFAULTS = load("style.properties");

    static Properties load(String name) {
        Properties p = new Properties();
        try (InputStream in = CurveStyle.class.getResourceAsStream(name)) {
            p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
        return p;
    }

    @Override
    public String get(Object key) {
        String s = super.get(key);
        return s != null ? s : DEFAULTS.getProperty((String) key);
    }

    public void setLineColor(Color color) {
        setColor("line_color", color);
    }

    /** setLineColor's other name. */
    public void setColor(Color color) {
        setLineColor(color);
    }

    /** getLineColor's other name. */
    public Color getColor() {
        return getLineColor();
    }

    public void setColorProperty(String key, Color color) {
        setColor(key, color);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /** The dash of its line style for lines width wide; null for a solid line. */
    public float[] dashPattern(float width) {
        return dashPattern(getInt("style"), width);
    }

    /** The length of one repeat of a dash pattern; 0 for none. */
    public static double dashLength(float[] pattern) {
        double sum = 0;
        if (pattern != null) for (float f : pattern) sum += f;
        return sum;
    }

    /** dashLength's other name. */
    public static double dashSum(float[] pattern) {
        return dashLength(pattern);
    }
}
