package dorvira;

import java.awt.Font;

/**
 * A drawing of a plot: a line, a shape, a text or the axes. Its settings (type, x, y, w, h, text...)
 * are its own PlotCopy settings; positions and sizes are in points, x and y relative to the element
 * it belongs to. Drawing is its other name.
 */
public class ArrowLine extends Item implements PlotElement, FigureElement, PropertyParent {
    private boolean selected;

    public ArrowLine(String title) {
        super(title);
    }

    /** A new drawing of a drawing tool's type (1 text, 2 line, 3 arrow, 4 rectangle, 5 ellipse) or of an image of factory. */
    public static ArrowLine create(ImageStore factory, int type) {
        String[] types = {null, "text", "line", "line", "rect", "ellipse"};
        ArrowLine drawing = new ArrowLine("Drawing");
        drawing.setString("type", type > 0 && type < types.length ? types[type] : "image");
        if (type >= ImageStore.FIRST) drawing.setInt("image", type - ImageStore.FIRST);
        if (type == 1) drawing.setString("text", "Text");
        if (type == 3) drawing.setString("end_arrow", "1");
        drawing.setBoolean("line", type != 1);
        return drawing;
    }

    /** The element properties of an automatic text, aligned by align (-1 left, 0 centre, 1 right of its x). */
    public static ArrowLine create(ElementProperties properties, int align) {
        properties.putValue("align", Integer.toString(align));
        return properties;
    }

    /** The settings of the drawing, "type" and "text" among them: its own. */
    public PlotCopy getAttributes() {
        return this;
    }

    public void setProperty(String key, String value) {
        setString(key, value);
    }

    public void setProperty(String key, double value) {
        setDouble(key, value);
    }

    /** setProperty's other name. */
    public void setValue(String key, String value) {
        setProperty(key, value);
    }

    public String getValue(String key) {
        return get(key);
    }

    /** The kind of drawing, such as "text"; null for none. */
    public String getType() {
        return get("type");
    }

    /** 0 when the setting is missing. */
    public double getNumber(String key) {
        return getNumber(key, 0);
    }

    public double getNumber(String key, double value) {
        return get(key) == null ? value : getDouble(key);
    }

    public int getInt(String key, int value) {
        return getIntOr(key, value);
    }

    public boolean hasFlag(String key) {
        return getBoolean(key);
    }

    /** hasFlag's other name. */
    public boolean hasProperty(String key) {
        return hasFlag(key);
    }

    /** Placed by its plot unless manual_pos is set: true for the texts, legends and labels a plot makes. */
    public boolean isAutoPositioningEnabled() {
        return false;
    }

    public boolean isAutoLabel() {
        return isAutoPositioningEnabled();
    }

    /** The angle "a", in radians. */
    public double getRotation() {
        return getNumber("a");
    }

    public double getX() {
        return getNumber("x");
    }

    public double getY() {
        return getNumber("y");
    }

    public void setX(double x) {
        setDouble("x", x);
    }

    public void setY(double y) {
        setDouble("y", y);
    }

    public Font getFont() {
        return getFont("font");
    }

    /** The font of a setting "Family [Bold] [Italic] size"; the default font at 12 points when missing. */
    public Font getFont(String key) {
        String[] words = getString(key).trim().split("\\s+");
        float size = 12;
        int style = Font.PLAIN, n = words.length;
        if (n > 0 && words[n - 1].matches("[0-9.]+")) size = Float.parseFloat(words[--n]);
        for (; n > 0 && (words[n - 1].equals("Bold") || words[n - 1].equals("Italic")); n--) {
            style |= words[n - 1].equals("Bold") ? Font.BOLD : Font.ITALIC;
        }
        String family = String.join(" ", java.util.Arrays.asList(words).subList(0, n));
        if (family.isEmpty()) family = Application.getPreferences().getString("default_font");
        return new Font(family, style, 1).deriveFont(size);
    }

    /** Its settings take part in the history of parent's item. */
    public void setParent(PropertyParent parent) {
        owner = parent instanceof Item ? (Item) parent : ((PlotCopy) parent).owner;
    }

    /** It belongs to parent without being one of its children, as a copy of a text its plot made. */
    public void setParent(Curve parent) {
        owner = container = (Item) parent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A copy with the same settings. */
    @Override
    public ArrowLine copy() {
        ArrowLine copy = new ArrowLine(getTitle());
        copy.copyFrom(this);
        return copy;
    }

    public ArrowLine duplicate() {
        return copy();
    }

    /** The settings of the drawing that stands for axes number axesNumber in a project file. */
    public static PlotCopy createAttributes(String axesNumber) {
        PlotCopy attributes = new PlotCopy();
        attributes.setString("type", "axes");
        attributes.setString("axes_number", axesNumber);
        return attributes;
    }

    /**
     * Adds to command the edits that scale line's prefixed x and y (position) and w and h (size)
     * by factor, for the settings it has.
     */
    public void scale(CompoundCommand command, ArrowLine line, String prefix, double factor, boolean position, boolean size) {
        String[] keys = {"x", "y", "w", "h"};
        for (int i = 0; i < keys.length; i++) {
            String value = line.get(prefix + keys[i]);
            if (value != null && (i < 2 ? position : size)) {
                command.add(new PropertyChangeEdit(line, prefix + keys[i], Double.toString(Double.parseDouble(value) * factor)));
            }
        }
    }
}
