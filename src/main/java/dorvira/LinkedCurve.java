package dorvira;

/**
 * A figure's curve that shows a fit plot's fit curve. It is a dependent of that curve.
 */
public class LinkedCurve extends FitCurve {

    private FitCurve curve;

    public LinkedCurve(FitCurve curve) {
        super(null);
        setCurve(curve);
        setTitle(curve.getTitle());
        setLegend(curve.getLegend());
    }

    public FitCurve getCurve() {
        return curve;
    }

    public void setCurve(FitCurve curve) {
        if (this.curve != null) this.curve.removeChild(this);
        this.curve = curve;
        curve.addChild((ModelNode) this);
    }

    @Override
    public CurveSource getModel() {
        return curve.getModel();
    }

    @Override
    public boolean isActive() {
        return curve.isActive();
    }

    @Override
    public LinkedCurve copy() {
        return copyTo(new LinkedCurve(curve));
    }

    /** The fit curve it shows. */
    @Override
    public java.util.List getLinks() {
        return java.util.Collections.singletonList(getCurve());
    }
}
