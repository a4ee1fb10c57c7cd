package dorvira;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A fit parameter: value, limits, standard deviation after a fit, and a lock that keeps it out of
 * fits. It may be bound to parameters of several curve models (CurveBinding).
 */
public class Variable {

    private final String name;
    private double value;
    private double initialValue;
    private double min = Double.NEGATIVE_INFINITY;
    private double max = Double.POSITIVE_INFINITY;
    private double stdDev = Double.NaN;
    private boolean locked;
    private final List bindings = new ArrayList();

    public Variable(String name, double value) {
        this.name = name;
        this.value = value;
        this.initialValue = value;
    }

    public String getName() { return name; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
    public double getMin() { return min; }
    public void setMin(double min) { this.min = min; }
    public double getMax() { return max; }
    public void setMax(double max) { this.max = max; }
    public double getStdDev() { return stdDev; }
    public void setStdDev(double stdDev) { this.stdDev = stdDev; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    /** The value a reset of the parameters goes back to. */
    public void setInitialValue(double initialValue) {
        this.initialValue = initialValue;
    }

    /** Bindings of the models it is a parameter of; with attachedOnly, of those in a fit plot. */
    public List getBindings(boolean attachedOnly) {
        List list = new ArrayList();
        for (Iterator i = bindings.iterator(); i.hasNext();) {
            CurveBinding b = (CurveBinding) i.next();
            if (!attachedOnly || b.getCurveSource().getLinked() != null) list.add(b);
        }
        return list;
    }

    void bind(CurveSource source, int index) {
        bindings.add(new CurveBinding(source, index));
    }

    void unbind(CurveSource source, int index) {
        for (Iterator i = bindings.iterator(); i.hasNext();) {
            CurveBinding b = (CurveBinding) i.next();
            if (b.getCurveSource() == source && b.getIndex() == index) i.remove();
        }
    }

    /** Without bindings. */
    public Variable copy() {
        Variable v = new Variable(name, value);
        v.initialValue = initialValue;
        v.min = min;
        v.max = max;
        v.stdDev = stdDev;
        v.locked = locked;
        return v;
    }
}
