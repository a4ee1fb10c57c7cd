/*
 * Holds the style settings of one axes together with its list of curve templates; the constructors
 * and setters store the given objects themselves.
 */
package dorvira;

import java.util.ArrayList;

/**
 * The settings of one axes of a figure template and its curve templates.
 */
public class AxesTemplate {

    PlotProperties axesStyle;
    /**
     * A raw list whose elements getCurve casts to CurveTemplate; getCurves returns this same list,
     * so changes made through it show here.
     */
    ArrayList curves;

    public AxesTemplate() {
        this(new PlotProperties(), new ArrayList());
    }

    public AxesTemplate(PlotProperties axesStyle, ArrayList curves) {
        this.axesStyle = axesStyle;
        this.curves = curves;
    }

    public PlotProperties getAxesStyle() {
        return axesStyle;
    }

    public void setAxesStyle(PlotProperties axesStyle) {
        this.axesStyle = axesStyle;
    }

    public void addCurve(CurveTemplate curve) {
        curves.add(curve);
    }

    public ArrayList getCurves() {
        return curves;
    }

    public int getCurveCount() {
        return curves.size();
    }

    public CurveTemplate getCurve(int index) {
        return (CurveTemplate) curves.get(index);
    }
}
