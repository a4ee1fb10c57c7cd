package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * A curve (series) in an axes: a data curve or a fit curve. CurveListeners hear of its changes.
 */
public abstract class CurveEvent extends Item implements SelectionEntry {

    private CurveStyle style = new MarkerStyle();
    private TextLabel label;
    private boolean shown = true;
    private boolean selected;
    private final List listeners = new ArrayList();
    private String legendFormat = "";

    public CurveEvent(String title) {
        super(title);
        style.owner = this;
    }

    /** The legend text: the label's, else the title. */
    public String getLegend() {
        return label != null ? label.toString() : getTitle();
    }

    public void setLegend(String legend) {
        setLabel(new TextLabel(legend));
    }

    public String getLegendFormat() {
        return legendFormat;
    }

    public void setLegendFormat(String legendFormat) {
        this.legendFormat = legendFormat;
    }

    /** The line colour of the style; black when it has none. */
    public java.awt.Color getColor() {
        String rgb = style.get("line_color");
        return rgb == null ? java.awt.Color.BLACK : new java.awt.Color(Integer.parseInt(rgb), true);
    }

    public CurveStyle getStyle() {
        return style;
    }

    /** The style of its line: its style. */
    public ElementStyle getLineStyle() {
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

    /** isShown's other name. */
    public boolean isVisible() {
        return isShown();
    }

    /** A selected curve is edited: it is drawn with a halo and hit first. */
    public boolean isEditable() {
        return isSelected();
    }

    public boolean isSelectable() {
        return true;
    }

    /** The style's other name. */
    public CurveStyle getProperties() {
        return style;
    }

    /** The curve as what it shows: getCount points. */
    public CurveEvent getData() {
        return this;
    }

    /** The points it shows: one for a curve of a function. */
    public int getCount() {
        return 1;
    }

    /** Tells the listeners with event type 1 (shown or hidden). */
    public void setShown(boolean shown) {
        this.shown = shown;
        fireCurveChanged(1);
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

    /** type: 1 shown or hidden, 2 the curve's values changed, 4 selection, 50 its active flag. */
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
        copy.setLegendFormat(legendFormat);
        return copy;
    }
}
