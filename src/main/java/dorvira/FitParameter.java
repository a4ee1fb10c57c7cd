package dorvira;

import java.util.List;

/**
 * One parameter of a FitEvaluator: the parameter index in the curves' models, the fit curve of each
 * fit, and the columns that get its value and standard deviation, one row per fit.
 */
public class FitParameter {
    private final Column xColumn;
    private final Column yColumn;
    private final List curves;
    private final int flag;

    public FitParameter(Column valueColumn, Column stdDevColumn, List curves, int index) {
        this.xColumn = valueColumn;
        this.yColumn = stdDevColumn;
        this.curves = curves;
        this.flag = index;
    }

    public Column getXColumn() { return xColumn; }
    public Column getYColumn() { return yColumn; }
    public List getCurves() { return curves; }
    /** The parameter index. */
    public int getFlag() { return flag; }
}
