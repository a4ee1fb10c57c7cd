package dorvira;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Keeps the main window's list of editors and the browser's selection in step with the frames:
 * an activated frame selects its item; a closed one lets go of its item.
 */
public class EditorFrameListener extends InternalFrameAdapter {
    final ProjectBrowser owner;

    public EditorFrameListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    private static java.util.List editors(ProjectBrowser owner) {
        MainWindow w = owner.workspace.getWindow();
        return w == null ? new java.util.ArrayList() : w.editors;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        Fitter editor = ((EditorFrame) e.getInternalFrame()).getEditor();
        editors(owner).remove(editor);
        editors(owner).add(editor);
        owner.notifySelection(editor);
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        Fitter editor = ((EditorFrame) e.getInternalFrame()).getEditor();
        editors(owner).remove(editor);
        editor.release();
        owner.syncSelection();
    }
}
