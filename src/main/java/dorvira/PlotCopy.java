package dorvira;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of named settings, each kept as text: numbers as Double/Integer text, colours as RGB.
 */
public class PlotCopy {
    private final Map properties = new LinkedHashMap();

    public String get(Object key) {
        return (String) properties.get(key);
    }

    public void setString(String key, String value) {
        properties.put(key, value);
    }

    public void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public void setColor(String key, Color color) {
        setString(key, Integer.toString(color.getRGB()));
    }

    /** Replaces every setting by those of other. */
    public void copyFrom(PlotCopy other) {
        properties.clear();
        properties.putAll(other.properties);
    }

    public java.util.Set keySet() {
        return properties.keySet();
    }
}
