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
}
