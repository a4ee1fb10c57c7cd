package dorvira;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The handles of fit points: drawn as their curve's markers, hit within 5 pixels.
 */
public class MarkerUtils {
    public static boolean isNear(Point a, Point b) {
        return a.distance(b) <= 5;
    }

    public static void drawMarker(Graphics g, MarkerStyle style, Point p) {
        MarkerPainter.drawMarker((Graphics2D) g, p.x, p.y, style, Math.max(style.getDouble("mark_size"), 6), 1, true);
    }
}
