package dorvira;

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

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public String getString(String key, String defaultValue) {
        String s = get(key);
        return s == null ? defaultValue : s;
    }
}
