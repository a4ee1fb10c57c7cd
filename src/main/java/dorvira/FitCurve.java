package dorvira;

/**
 * A curve of a fit model (CurveSource). An active curve is subtracted from a fit plot's data into
 * its baseline; the others make up the fit sum.
 */
public class FitCurve extends CurveEvent implements LineCurveEvent {

    private final CurveSource model;
    private boolean active;
    private boolean marked;

    public FitCurve(CurveSource model) {
        super("Curve");
        this.model = model;
        // a copy drawn as the selection halo of a curve leaves the model to that curve
        if (model != null && model.curve == null) model.curve = this;
    }

    public CurveSource getModel() {
        return model;
    }

    /** getModel's other name. */
    public CurveSource getSource() {
        return getModel();
    }

    /** True when its model has points to show (fit points). */
    public boolean hasPoints() {
        return getModel() != null && getModel().getPoints().length > 0;
    }

    /** The style its fit points are drawn in: its own. */
    public MarkerStyle getMarkerStyle() {
        return (MarkerStyle) getStyle();
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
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
