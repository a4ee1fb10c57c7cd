package dorvira;

import java.util.HashSet;
import java.util.Set;

/**
 * A fit model given by a formula of x and its parameters, e.g. "a*exp(-((x-b)/c)^2)" with
 * parameters a, b, c.
 */
public class FormulaModel extends CurveSource {

    private final Expression formula;
    private final String[] names;
    private net.objecthunter.exp4j.Expression compiled;

    /** Each parameter gets a new variable of that name with value 1. */
    public FormulaModel(String formula, String... parameterNames) {
        this.formula = new Expression(formula);
        this.names = parameterNames;
        for (int i = 0; i < names.length; i++) setVariable(i, new Variable(names[i], 1));
    }

    public String getFormula() {
        return formula.getFormulaText();
    }

    public void compile() throws PlotEvent {
        if (compiled != null) return;
        Set vars = new HashSet();
        vars.add("x");
        for (String n : names) vars.add(n);
        compiled = formula.compile(vars);
    }

    /**
     * NaN where the formula does not compile or evaluate. The fit thread and the event thread
     * evaluate the same curves, one at a time on the one compiled formula.
     */
    @Override
    public synchronized double evaluate(double x) {
        try {
            compile();
        }
        catch (PlotEvent e) {
            return Double.NaN;
        }
        double[] p = getParameterValues();
        compiled.setVariable("x", x);
        for (int i = 0; i < names.length; i++) compiled.setVariable(names[i], p[i]);
        try {
            return compiled.evaluate();
        }
        catch (ArithmeticException e) {
            return Double.NaN;
        }
    }

    @Override
    public FormulaModel copy() {
        return copyTo(new FormulaModel(getFormula(), names));
    }
}
