package dorvira;

import java.awt.Color;
import java.util.List;

/**
 * The curves of a plot as a set for colouring; DEFAULT_COLORS are the colours curves get in turn.
 */
public class Colors {
    public static final Color[] DEFAULT_COLORS = {
        Color.BLUE, Color.RED, new Color(0, 128, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN, Color.BLACK
    };

    final List curves;
    private int next;

    /** The colours go on after those of the curves it has. */
    public Colors(List curves) {
        this.curves = curves;
        next = curves.size();
    }

    public Colors() {
        this(new java.util.ArrayList());
    }

    /** The default colours in turn, from the first again after the last. */
    public Color nextColor() {
        return DEFAULT_COLORS[next++ % DEFAULT_COLORS.length];
    }
}
