package dorvira;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * An editor window of an item (table, fit plot, figure) in a main window; the project browser
 * shows it in an EditorFrame. Window2 is its other name. It keeps where its frame was, as the
 * frame shows it or a project file gives it.
 */
public abstract class Fitter implements ElementHandle {
    /** What the frame shows. */
    final JPanel panel = new JPanel(new BorderLayout());
    final Environment env;
    EditorFrame frame;
    private Point storedLocation;
    private Dimension storedSize;
    private boolean maximized, minimized;

    protected Fitter(Environment env) {
        this.env = env;
    }

    /** The item edited. */
    public abstract Item getCurve();

    public Curve getComponent() {
        return getCurve();
    }

    public Point getStoredLocation() {
        return storedLocation;
    }

    public void setStoredLocation(Point p) {
        storedLocation = p;
    }

    public Dimension getStoredSize() {
        return storedSize;
    }

    public void setStoredSize(Dimension d) {
        storedSize = d;
    }

    /** Maximized when last shown. */
    public boolean isStoredMaximized() {
        return frame != null ? frame.isMaximum() : maximized;
    }

    public void setLocation(Point p) {
        storedLocation = new Point(p);
    }

    public void setSize(Dimension d) {
        storedSize = new Dimension(d);
    }

    public Point getLocation() {
        return frame != null ? frame.getLocation() : storedLocation != null ? storedLocation : new Point();
    }

    public Dimension getSize() {
        return frame != null ? frame.getSize() : storedSize != null ? storedSize : new Dimension(400, 300);
    }

    public boolean isMaximized() {
        return isStoredMaximized();
    }

    public boolean isMinimized() {
        return frame != null ? frame.isIcon() : minimized;
    }

    public void setWindowState(Rectangle bounds, boolean maximized, boolean minimized) {
        storedLocation = bounds.getLocation();
        storedSize = bounds.getSize();
        this.maximized = maximized;
        this.minimized = minimized;
    }

    /** Brings part of the edited item into view; the whole item is always shown here. */
    public void showComponent(Component2 item) {
        panel.scrollRectToVisible(panel.getBounds());
    }

    /** Lets go of the item when the frame closes. */
    public void release() {
    }
}
