package dorvira;

import java.awt.Graphics2D;

/**
 * Draws a style's marker at a pixel, at its own size and width (for swatches).
 */
public class MarkPainter {
    public static void paintMark(Graphics2D g, int x, int y, CurveStyle style) {
        MarkerPainter.paintMarker(g, x, y, style, style.getDouble("mark_size"), (float) style.getDouble("mark_width"));
    }
}
