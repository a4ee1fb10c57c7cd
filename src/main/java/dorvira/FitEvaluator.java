package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabulates fit results: for each FitParameter, row k of its value and standard deviation columns
 * gets the parameter of its curve in fit k. It depends on the fit plots' data columns.
 */
public class FitEvaluator extends Evaluator {

    private final ArrayList parameters;
    private final FitPlot[] curves;
    private final int options;

    public FitEvaluator(Column outputColumn, ArrayList parameters, FitPlot[] curves, int options) {
        super(outputColumn);
        this.parameters = parameters;
        this.curves = curves;
        this.options = options;
    }

    public Column getOutputColumn() { return column; }
    public ArrayList getParameters() { return parameters; }
    public FitPlot[] getCurves() { return curves; }
    public int getOptions() { return options; }

    @Override
    public FitEvaluator copyEvaluator() {
        return new FitEvaluator(column, parameters, curves, options);
    }

    @Override
    protected List getSources() {
        List list = new ArrayList();
        for (FitPlot p : curves) list.add(p.getDataY());
        return list;
    }

    @Override
    protected void compute() {
        for (Object o : parameters) {
            FitParameter p = (FitParameter) o;
            for (int k = 0; k < p.getCurves().size(); k++) {
                Variable v = ((FitCurve) p.getCurves().get(k)).getModel().getParameters()[p.getFlag()];
                if (p.getXColumn() != null && k < p.getXColumn().getSize()) p.getXColumn().getValues().set(k, v.getValue());
                if (p.getYColumn() != null && k < p.getYColumn().getSize()) p.getYColumn().getValues().set(k, v.getStdDev());
            }
        }
    }
}
