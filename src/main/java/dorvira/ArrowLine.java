package dorvira;

/**
 * A drawing of a plot: a line, a shape or the axes.
 */
public abstract class ArrowLine extends Item {
    public ArrowLine(String title) {
        super(title);
    }
}
