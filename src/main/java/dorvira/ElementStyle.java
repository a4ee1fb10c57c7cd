package dorvira;

import java.awt.Color;
import java.util.Set;

/**
 * The settings of how an element (curve, line, shape) is drawn.
 */
public class ElementStyle extends PlotCopy {

    public ElementStyle copy() {
        ElementStyle s = new ElementStyle();
        s.copyFrom(this);
        return s;
    }

    /** Drops every setting whose name is not in keys. */
    public void retainKeys(Set keys) {
        keySet().retainAll(keys);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String s = get(key);
        return s == null ? defaultValue : Boolean.parseBoolean(s);
    }

    /** The dash of line style type (0 solid: null) for lines width wide. */
    public static float[] dashPattern(int type, float width) {
        float w = Math.max(width, 1);
        switch (type) {
            case 0: return null;
            case 1: return new float[] {6 * w, 4 * w};
            case 2: return new float[] {w, 2 * w};
            case 3: return new float[] {6 * w, 3 * w, w, 3 * w};
            default: return new float[] {12 * w, 6 * w};
        }
    }

    public float[] getDashPattern() {
        return dashPattern(getInt("style"), (float) getDouble("width"));
    }

    public Color getLineColor() {
        return getColor("line_color");
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public String getString(String key, String defaultValue) {
        String s = get(key);
        return s == null ? defaultValue : s;
    }
}
