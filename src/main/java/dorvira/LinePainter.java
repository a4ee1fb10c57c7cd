package dorvira;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Draws a line drawing from its origin to (w, h) with its width, colour, dash style and arrow
 * heads (begin_arrow, end_arrow: type 0 none, else an open head of begin/end_arrow_size).
 */
public class LinePainter {

    /** The room an arrow of type (its setting's text) needs; 0 without an arrow. */
    public static double getArrowSize(String type, ArrowLine line) {
        return arrow(type) ? Math.max(line.getDouble("width"), 1) * 3 : 0;
    }

    private static boolean arrow(String type) {
        return type != null && type.length() > 0 && Character.isDigit(type.charAt(0)) && type.charAt(0) != '0';
    }

    public static void paint(Graphics2D g, ArrowLine line) {
        double x = 0, y = 0, w = line.getDouble("w"), h = line.getDouble("h");
        float width = (float) (Double.isNaN(line.getDouble("width")) ? 1 : line.getDouble("width"));
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10,
                ElementStyle.dashPattern(line.getInt("style"), width), 0));
        g.setColor(line.getColor("color"));
        g.draw(new Line2D.Double(x, y, x + w, y + h));
        g.setStroke(new BasicStroke(width));
        if (arrow(line.getProperty("begin_arrow"))) head(g, x + w, y + h, x, y, size(line, "begin_arrow_size", width));
        if (arrow(line.getProperty("end_arrow"))) head(g, x, y, x + w, y + h, size(line, "end_arrow_size", width));
    }

    private static double size(ArrowLine line, String key, float width) {
        double s = line.getDouble(key);
        return Double.isNaN(s) ? 3 * width + 3 : s;
    }

    /** An open head at (x1, y1) pointing away from (x0, y0). */
    private static void head(Graphics2D g, double x0, double y0, double x1, double y1, double size) {
        double a = Math.atan2(y1 - y0, x1 - x0);
        GeneralPath p = new GeneralPath();
        p.moveTo(x1 - size * Math.cos(a - 0.4), y1 - size * Math.sin(a - 0.4));
        p.lineTo(x1, y1);
        p.lineTo(x1 - size * Math.cos(a + 0.4), y1 - size * Math.sin(a + 0.4));
        g.draw(p);
    }
}
