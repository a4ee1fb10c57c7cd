package dorvira;

import java.awt.Window;

/**
 * Places a dialog over the middle of its owner.
 */
public class WindowPositioner {
    public static void position(Window w) {
        w.setLocationRelativeTo(w.getOwner());
    }
}
