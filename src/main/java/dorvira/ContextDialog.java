package dorvira;

/**
 * A properties window of a figure or other part of a plot.
 */
public abstract class ContextDialog extends PropertiesWindow {
    protected ContextDialog(Environment env) {
        super(env);
    }

    public ProjectController getController() {
        return env.getController();
    }

    public abstract Curve getFigure();

    @Override
    public Object getEditedObject() {
        return getFigure();
    }
}
