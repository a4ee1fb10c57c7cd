/*
 * Builds marker shapes centred on a point and paints them with a style's colours, stroke width and
 * fill switch. drawMarker does the work, paintMarker calls it with visible set to true, and
 * toAltColor pales both colours when a marker is drawn as not visible.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws curve markers: mark_type 0 circle, 1 square, 2 diamond, 3 triangle up, 4 triangle down,
 * 5 plus, 6 cross; filled (mark_fill) and edged in the marker colours or, when auto, the line colour.
 */
public class MarkerPainter {

    /** The paler colour of points outside a fit's intervals. */
    public static Color toAltColor(Color c) {
        // Moves each channel two thirds of the way toward white and keeps alpha: red 0 becomes (0
        // + 510) / 3 = 170, and 255 stays 255.
        return new Color((c.getRed() + 2 * 255) / 3, (c.getGreen() + 2 * 255) / 3, (c.getBlue() + 2 * 255) / 3, c.getAlpha());
    }

    static Shape shape(int type, double x, double y, double size) {
        // Size is the full width, so every shape spans x - r to x + r; any type outside 1 to 6
        // falls back to the circle.
        double r = size / 2;
        GeneralPath p = new GeneralPath();
        switch (type) {
            case 1: return new Rectangle2D.Double(x - r, y - r, size, size);
            case 2: p.moveTo(x, y - r); p.lineTo(x + r, y); p.lineTo(x, y + r); p.lineTo(x - r, y); p.closePath(); return p;
            case 3: p.moveTo(x, y - r); p.lineTo(x + r, y + r); p.lineTo(x - r, y + r); p.closePath(); return p;
            case 4: p.moveTo(x, y + r); p.lineTo(x + r, y - r); p.lineTo(x - r, y - r); p.closePath(); return p;
            // Plus and cross are two separate strokes joined by moveTo, so they enclose no area.
            case 5: p.moveTo(x - r, y); p.lineTo(x + r, y); p.moveTo(x, y - r); p.lineTo(x, y + r); return p;
            case 6: p.moveTo(x - r, y - r); p.lineTo(x + r, y + r); p.moveTo(x - r, y + r); p.lineTo(x + r, y - r); return p;
            default: return new Ellipse2D.Double(x - r, y - r, size, size);
        }
    }

    public static void paintMarker(Graphics2D g, double x, double y, CurveStyle style, double size, float width) {
        drawMarker(g, x, y, style, size, width, true);
    }

    public static void drawMarker(Graphics2D g, double x, double y, CurveStyle style, double size, float width, boolean visible) {
        int type = style.getInt("mark_type");
        Shape s = shape(type, x, y, size);
        Color line = style.getLineColor();
        // With an auto flag set, the line colour replaces the marker's own colour.
        Color edge = style.getBoolean("mark_edge_color_auto") ? line : style.getColor("mark_edge_color");
        Color fill = style.getBoolean("mark_fill_color_auto") ? line : style.getColor("mark_fill_color");
        // Type below 5 limits filling to the closed shapes; plus and cross get only the edge
        // stroke.
        if (style.getBoolean("mark_fill") && type < 5) {
            g.setColor(visible ? fill : toAltColor(fill));
            g.fill(s);
        }
        g.setColor(visible ? edge : toAltColor(edge));
        g.setStroke(new BasicStroke(width));
        g.draw(s);
    }
}
