package dorvira;

/**
 * What applying a figure template changes.
 */
public class ApplyOptions {
    public boolean canvas;
    public boolean layout;
    /** With layout, axes keep their positions and sizes. */
    public boolean keepPositions;
    public boolean axes;
    public boolean titles;
    /** Curve styles and palettes. */
    public boolean curveLegends;
    public boolean legendTexts;
}
