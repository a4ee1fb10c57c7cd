package dorvira;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An editor window of an item (table, fit plot, figure) in a main window.
 */
public abstract class Fitter {
    /** The window's place and state, as the editor frame shows them or a project file gives them. */
    private Rectangle bounds = new Rectangle(0, 0, 400, 300);
    private boolean maximized, minimized;

    /** The item edited. */
    public abstract Item getCurve();

    public Point getLocation() {
        return bounds.getLocation();
    }

    public Dimension getSize() {
        return bounds.getSize();
    }

    public boolean isMaximized() {
        return maximized;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setWindowState(Rectangle bounds, boolean maximized, boolean minimized) {
        this.bounds = new Rectangle(bounds);
        this.maximized = maximized;
        this.minimized = minimized;
    }
}
