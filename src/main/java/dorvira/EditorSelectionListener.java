package dorvira;

/**
 * Told which editor window became active; null for none.
 */
public interface EditorSelectionListener {
    void editorSelected(Fitter editor);
}
