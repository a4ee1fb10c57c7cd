/*
 * A border-layout panel filled by a JDesktopPane that holds EditorFrame windows. getEditorFrames
 * keeps only EditorFrame instances, in the pane's order, and setEditorsEnabled acts on that list.
 */
package dorvira;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * The right side of the project browser: a desktop of editor frames.
 */
public class EditorDesktop extends JPanel {
    private final JDesktopPane desktopPane = new JDesktopPane();

    public EditorDesktop() {
        super(new BorderLayout());
        add(desktopPane);
    }

    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /** The editor frames on the desktop, in front-to-back order. */
    public JInternalFrame[] getEditorFrames() {
        List list = new ArrayList();
        for (JInternalFrame f : desktopPane.getAllFrames()) {
            if (f instanceof EditorFrame) list.add(f);
        }
        return (JInternalFrame[]) list.toArray(new JInternalFrame[list.size()]);
    }

    public void addFrame(EditorFrame f) {
        desktopPane.add(f);
        // A JInternalFrame starts hidden, so it is shown once added.
        f.setVisible(true);
    }

    /** Closes the frame. */
    public void removeFrame(EditorFrame f) {
        // The frame's default close action runs before the pane drops it; the repaint clears the
        // area it covered.
        f.doDefaultCloseAction();
        desktopPane.remove(f);
        desktopPane.repaint();
    }

    public void setEditorsEnabled(boolean enabled) {
        for (JInternalFrame f : getEditorFrames()) f.setEnabled(enabled);
    }
}
