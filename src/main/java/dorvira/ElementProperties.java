package dorvira;

import java.util.HashSet;
import java.util.Set;

/**
 * The settings of a text, legend or label that a plot makes: its own values over its source's
 * settings of the same name after prefix (with prefix "legend_", x reads legend_x). Writes stay its
 * own; while not updating, listeners are told once updating resumes.
 */
public class ElementProperties extends ArrowLine {
    private final PlotCopy source;
    private final String prefix;
    private boolean updating = true;
    private final Set pending = new HashSet();

    public ElementProperties(String type, PlotCopy source, String prefix) {
        super(type);
        this.source = source;
        this.prefix = prefix;
        putValue("type", type);
    }

    public ArrowLine build() {
        return this;
    }

    @Override
    public String get(Object key) {
        String s = super.get(key);
        return s != null ? s : source.get(prefix + key);
    }

    /** Sets a value of its own without telling the listeners. */
    public void putValue(String key, String value) {
        boolean was = updating;
        updating = false;
        setString(key, value);
        pending.remove(key);
        updating = was;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
        if (updating && !pending.isEmpty()) {
            Set keys = new HashSet(pending);
            pending.clear();
            super.fireChanged(keys);
        }
    }

    @Override
    protected void fireChanged(Set keys) {
        if (updating) super.fireChanged(keys);
        else pending.addAll(keys);
    }

    @Override
    public boolean isAutoPositioningEnabled() {
        return true;
    }

    /** A plain drawing with the values it shows. */
    @Override
    public ArrowLine duplicate() {
        ArrowLine copy = new ArrowLine(getTitle());
        for (Object key : source.keySet()) {
            if (((String) key).startsWith(prefix)) copy.setString(((String) key).substring(prefix.length()), source.get(key));
        }
        for (Object key : keySet()) copy.setString((String) key, super.get(key));
        return copy;
    }
}
