package dorvira;

/**
 * A drawing of a plot: a line, a shape or the axes.
 */
public abstract class ArrowLine extends Item implements PlotElement {
    private final PlotCopy attributes = new PlotCopy();

    public ArrowLine(String title) {
        super(title);
    }

    /** The settings of the drawing, "type" and "text" among them. */
    public PlotCopy getAttributes() {
        return attributes;
    }

    /** The kind of drawing, such as "text"; null for none. */
    public String getType() {
        return attributes.get("type");
    }

    public String getProperty(Object key) {
        return attributes.get(key);
    }
}
