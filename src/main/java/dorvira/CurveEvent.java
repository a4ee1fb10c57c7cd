package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * A curve (series) in an axes: a data curve or a fit curve. CurveListeners hear of its changes.
 */
public abstract class CurveEvent extends Item {

    private CurveStyle style = new CurveStyle();
    private TextLabel label;
    private boolean shown = true;
    private boolean selected;
    private final List listeners = new ArrayList();

    public CurveEvent(String title) {
        super(title);
    }

    public CurveStyle getStyle() {
        return style;
    }

    public TextLabel getLabel() {
        return label;
    }

    public void setLabel(TextLabel label) {
        this.label = label;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Tells the listeners with event type 4 (selection only). */
    public void setSelected(boolean selected) {
        this.selected = selected;
        fireCurveChanged(4);
    }

    /** The plot the curve is in, or null. */
    public PlotBase getPlot() {
        ModelNode n = getParent();
        while (n != null && !(n instanceof PlotBase)) n = n.getParent();
        return (PlotBase) n;
    }

    public void addCurveListener(CurveListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeCurveListener(CurveListener l) {
        listeners.remove(l);
    }

    /** type: 2 the curve's values changed, 4 selection, 50 its active flag. */
    public void fireCurveChanged(int type) {
        for (Object l : new ArrayList(listeners)) {
            ((CurveListener) l).onCurveEvent(this, type);
        }
    }

    /** Copies title, style, label and shown flag to copy and returns it. */
    protected <T extends CurveEvent> T copyTo(T copy) {
        copy.setTitle(getTitle());
        copy.getStyle().copyFrom(style);
        copy.setLabel(label);
        copy.setShown(shown);
        return copy;
    }
}
