package dorvira;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Clears a canvas to white before its page is painted.
 */
public class PageBackground {
    public static void paint(Graphics2D g, Dimension size) {
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
    }
}
