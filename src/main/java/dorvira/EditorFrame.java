package dorvira;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The internal frame an editor window is shown in, titled by its item.
 */
public class EditorFrame extends JInternalFrame {
    private final Fitter editor;
    private boolean focusDeferred;

    public EditorFrame(Fitter editor) {
        super(editor.getCurve().getName(), true, true, true, true);
        this.editor = editor;
        editor.frame = this;
        setContentPane(editor.panel);
        setSize(500, 350);
    }

    public Fitter getEditor() {
        return editor;
    }

    /** When set, the next selection takes the keyboard focus later, after the current event. */
    public void setFocusDeferred(boolean deferred) {
        focusDeferred = deferred;
    }

    @Override
    public void setSelected(boolean selected) throws java.beans.PropertyVetoException {
        if (focusDeferred && selected) {
            focusDeferred = false;
            SwingUtilities.invokeLater(() -> {
                try {
                    super.setSelected(true);
                }
                catch (java.beans.PropertyVetoException e) {
                    // stays unselected
                }
            });
            return;
        }
        super.setSelected(selected);
    }
}
