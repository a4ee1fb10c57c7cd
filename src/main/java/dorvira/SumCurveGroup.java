package dorvira;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "Fit Sum" of a fit plot: the sum of its fit curves that are not active (the active ones are
 * already taken out of the baseline data).
 */
public class SumCurveGroup extends CurveSource {

    private List curves = new ArrayList();
    private XRange range;

    public List getCurves() {
        return curves;
    }

    public void setCurves(List curves) {
        this.curves = curves;
    }

    /** The x range the sum is drawn over. */
    public void setRange(XRange range) {
        this.range = range;
    }

    @Override
    public double evaluate(double x) {
        double sum = 0;
        for (Iterator i = curves.iterator(); i.hasNext();) {
            FitCurve c = (FitCurve) i.next();
            if (!c.isActive()) sum += c.getModel().evaluate(x);
        }
        return sum;
    }

    @Override
    public SumCurveGroup copy() {
        SumCurveGroup g = copyTo(new SumCurveGroup());
        g.range = range;
        return g;
    }
}
