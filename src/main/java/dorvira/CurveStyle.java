package dorvira;

import java.awt.Color;

/**
 * How a curve is drawn: line colour, style, width and so on.
 */
public class CurveStyle extends ElementStyle {
    public void setLineColor(Color color) {
        setColor("line_color", color);
    }
}
