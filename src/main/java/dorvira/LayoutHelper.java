package dorvira;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Fills a box with components aligned at its left edge.
 */
public class LayoutHelper {
    public static void addComponents(Container container, Component[] components) {
        for (Component c : components) {
            if (c instanceof JComponent) ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
            container.add(c);
        }
    }
}
