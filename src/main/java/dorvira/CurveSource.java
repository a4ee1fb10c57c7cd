package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a fit curve: a function of x whose parameter i is
 * getX(i) * variable(i) + getY(i), with its fit intervals (Fit). Variables may be shared by
 * several models.
 */
public abstract class CurveSource extends ModelNode {

    FitCurve curve;
    private String name = "";
    private Fit fit = new Fit();
    private FitPlot plot;
    private Variable[] variables = new Variable[0];
    private double[] x = new double[0];
    private double[] y = new double[0];

    /** The fit curve of this model. */
    @Override
    public ModelNode getParent() {
        return curve;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The kind of model, as the project file names it. */
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public Fit getFit() {
        return fit;
    }

    public void setFit(Fit fit) {
        this.fit = fit;
    }

    /** The fit plot the curve is in, or null. */
    public FitPlot getLinked() {
        return plot;
    }

    public void setFitPlot(FitPlot plot) {
        this.plot = plot;
    }

    public Variable[] getParameters() {
        return variables;
    }

    /** Binds parameter i to variable, with multiplier 1 and constant 0 for a new parameter. */
    public void setVariable(int i, Variable variable) {
        if (i >= variables.length) {
            int n = i + 1, old = variables.length;
            variables = java.util.Arrays.copyOf(variables, n);
            x = java.util.Arrays.copyOf(x, n);
            y = java.util.Arrays.copyOf(y, n);
            for (int j = old; j < n; j++) x[j] = 1;
        }
        if (variables[i] != null) variables[i].unbind(this, i);
        variables[i] = variable;
        variable.bind(this, i);
    }

    /** The multiplier of parameter i. */
    public double getX(int i) { return x[i]; }
    public void setX(int i, double v) { x[i] = v; }
    /** The constant of parameter i. */
    public double getY(int i) { return y[i]; }
    public void setY(int i, double v) { y[i] = v; }

    /** The values of the parameters now. */
    protected double[] getParameterValues() {
        double[] p = new double[variables.length];
        for (int i = 0; i < p.length; i++) p[i] = x[i] * variables[i].getValue() + y[i];
        return p;
    }

    public abstract double evaluate(double x);

    /** The points a model is drawn through, in data units: none here. */
    public PixelOffset[] getPoints() {
        return new PixelOffset[0];
    }

    /** Brings getPoints up to date with the parameters. */
    public void refresh() {
    }

    /** A copy bound to the same variables; ItemCloner moves copies onto new ones. */
    public abstract CurveSource copy();

    protected <T extends CurveSource> T copyTo(T copy) {
        copy.setName(name);
        copy.setFit(fit.copy());
        copy.setFitPlot(plot);
        for (int i = 0; i < variables.length; i++) {
            copy.setVariable(i, variables[i]);
            copy.setX(i, x[i]);
            copy.setY(i, y[i]);
        }
        return copy;
    }
}
