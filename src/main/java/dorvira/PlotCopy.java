package dorvira;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of named settings, each kept as text: numbers as Double/Integer text, colours as RGB.
 */
public class PlotCopy {
    private final Map properties = new LinkedHashMap();
    private final java.util.List listeners = new java.util.ArrayList();
    /** The item whose settings these are, so commands on them reach its history; null for none. */
    Item owner;

    public String get(Object key) {
        return (String) properties.get(key);
    }

    public void setString(String key, String value) {
        properties.put(key, value);
        fireChanged(java.util.Collections.singleton(key));
    }

    public void addPropertyListener(PropertyListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removePropertyListener(PropertyListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners which settings changed. */
    protected void fireChanged(Set keys) {
        for (Object l : listeners.toArray()) ((PropertyListener) l).propertiesChanged(keys);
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

    /** NaN when the setting is missing. */
    public double getDouble(String key) {
        String s = get(key);
        return s == null ? Double.NaN : Double.parseDouble(s);
    }

    /** 0 when the setting is missing. */
    public int getInt(String key) {
        String s = get(key);
        return s == null ? 0 : (int) Double.parseDouble(s);
    }

    /** Black when the setting is missing. */
    public Color getColor(String key) {
        String s = get(key);
        return s == null ? Color.BLACK : new Color((int) Long.parseLong(s), true);
    }

    /** False when the setting is missing. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /** getBoolean's other name. */
    public boolean getBool(String key) {
        return getBoolean(key);
    }

    public void setBool(String key, boolean value) {
        setBoolean(key, value);
    }

    public boolean getBooleanOr(String key, boolean value) {
        String s = get(key);
        return s == null ? value : Boolean.parseBoolean(s);
    }

    public int getIntOr(String key, int value) {
        return get(key) == null ? value : getInt(key);
    }

    /** "" when the setting is missing. */
    public String getString(String key) {
        String s = get(key);
        return s == null ? "" : s;
    }

    /** The names of the settings, in the order they were first set. */
    public Set keySet() {
        return properties.keySet();
    }

    /** The names of the settings that read a value, those with a default included, sorted. */
    public Set getSettingNames() {
        Set names = new java.util.TreeSet(keySet());
        if (defaults() != null) names.addAll(defaults().keySet());
        return names;
    }

    /** The values of the settings not set; null for none. */
    java.util.Properties defaults() {
        return null;
    }

    public String getProperty(Object key) {
        return get(key);
    }

    public void remove(String key) {
        properties.remove(key);
        fireChanged(java.util.Collections.singleton(key));
    }

    /** Replaces every setting by those of other. */
    public void copyFrom(PlotCopy other) {
        properties.clear();
        properties.putAll(other.properties);
        fireChanged(new java.util.HashSet(properties.keySet()));
    }
}
