package dorvira;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Lays out rows of dialog components.
 */
public class LayoutUtils {
    /** Adds the components to box in a row: centred for align 0, to the left for -1, right for 1. */
    public static void alignComponents(Box box, int align, Component[] components) {
        Box row = Box.createHorizontalBox();
        if (align >= 0) row.add(Box.createHorizontalGlue());
        for (Component c : components) row.add(c);
        if (align <= 0) row.add(Box.createHorizontalGlue());
        row.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        box.add(row);
    }
}
