package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * The x intervals (DataPoint) a fit uses. Its listeners are told when they change.
 */
public class Fit {

    private List ranges = new ArrayList();
    private final List listeners = new ArrayList();
    /** The item whose intervals these are, so their edits go into its project's undo history; or null. */
    Item owner;

    public List<DataPoint> getRanges() {
        return ranges;
    }

    public void setRanges(List ranges) {
        this.ranges = ranges;
        notifyChanged();
    }

    /** True when x lies in one of the intervals. */
    public boolean contains(double x) {
        for (Object r : ranges) {
            if (((DataPoint) r).contains(x)) return true;
        }
        return false;
    }

    public void addFitListener(ChangeListener3 l) {
        listeners.add(l);
    }

    public void notifyChanged() {
        for (Object l : new ArrayList(listeners)) ((ChangeListener3) l).notifyChanged();
    }

    /** The intervals copied, without listeners. */
    public Fit copy() {
        Fit f = new Fit();
        for (Object r : ranges) f.ranges.add(((DataPoint) r).copy());
        return f;
    }
}
