package dorvira;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * A properties window of one object of a project, owned by the project's main window.
 */
public abstract class PropertiesWindow extends JDialog {
    protected final Environment env;

    protected PropertiesWindow(Environment env) {
        super((Window) env.getFrame());
        this.env = env;
    }

    /** The object whose properties are shown. */
    public abstract Object getEditedObject();
}
