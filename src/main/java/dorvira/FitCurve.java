package dorvira;

/**
 * A curve of a fit model (CurveSource). An active curve is subtracted from a fit plot's data into
 * its baseline; the others make up the fit sum.
 */
public class FitCurve extends CurveEvent implements LineCurveEvent {

    private final CurveSource model;
    private boolean active;

    public FitCurve(CurveSource model) {
        super("Curve");
        this.model = model;
        if (model != null) model.curve = this;
    }

    public CurveSource getModel() {
        return model;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        if (model != null) model.setName(name);
    }

    /** False for a linked curve whose fit curve has no model. */
    public boolean isValid() {
        return getModel() != null;
    }

    public boolean isActive() {
        return active;
    }

    /** Tells the listeners with event type 50. */
    public void setActive(boolean active) {
        this.active = active;
        fireCurveChanged(50);
    }

    /** Over a copy of the model, with its own variables bound alike. */
    @Override
    public FitCurve copy() {
        FitCurve c = copyTo(new FitCurve(model.copy()));
        c.active = active;
        return c;
    }
}
