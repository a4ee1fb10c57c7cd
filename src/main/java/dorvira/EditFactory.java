package dorvira;

/**
 * Makes the edits of drawings.
 */
public class EditFactory {
    /** One undoable edit, called name, that sets the settings keys of drawing (the element named key) to values. */
    public static Command createEdit(String key, ArrowLine drawing, String[] keys, String[] values, String name) {
        CompoundCommand edit = new CompoundCommand(name);
        for (int i = 0; i < keys.length; i++) edit.add(new PropertyChangeEdit(drawing, keys[i], values[i]));
        return edit;
    }

    public static Command create(String key, ArrowLine drawing, String[] keys, String[] values, String name) {
        return createEdit(key, drawing, keys, values, name);
    }
}
