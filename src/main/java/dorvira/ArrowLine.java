package dorvira;

/**
 * A drawing of a plot: a line, a shape or the axes. Its settings (type, x, y, w, h, text...) are its
 * own PlotCopy settings.
 */
public abstract class ArrowLine extends Item implements PlotElement, FigureElement {
    public ArrowLine(String title) {
        super(title);
    }

    /** The settings of the drawing, "type" and "text" among them: its own. */
    public PlotCopy getAttributes() {
        return this;
    }

    public void setProperty(String key, String value) {
        setString(key, value);
    }

    /** The kind of drawing, such as "text"; null for none. */
    public String getType() {
        return get("type");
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
