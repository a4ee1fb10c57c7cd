package dorvira;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes its column row by row from a formula whose variables name columns of the same table,
 * by index (-1 is the row number).
 */
public class FormulaEvaluator extends Evaluator {

    private Expression expression;
    /** Variable name to column index. */
    private Map nameMap;
    private net.objecthunter.exp4j.Expression compiled;

    public FormulaEvaluator(Column column, Expression expression, Map nameMap) {
        super(column);
        this.expression = expression;
        this.nameMap = new HashMap(nameMap);
    }

    public String getExpressionText() {
        return expression.getFormulaText();
    }

    public Map getNameMap() {
        return nameMap;
    }

    @Override
    public Expression getFormula() {
        return expression;
    }

    @Override
    public void setFormula(Expression formula) {
        expression = formula;
        invalidate();
    }

    @Override
    public FormulaEvaluator copyEvaluator() {
        return new FormulaEvaluator(column, expression, nameMap);
    }

    public void compile() throws PlotEvent {
        compiled = expression.compile(nameMap.keySet());
    }

    /** Drops the compiled formula; the next evaluation compiles again. */
    public void invalidate() {
        compiled = null;
    }

    /** Points each variable whose column index is a key of indexRemap at the mapped index. */
    public FormulaEvaluator remapCells(Map indexRemap) {
        Map map = new HashMap();
        for (Iterator i = nameMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object index = indexRemap.get(e.getValue());
            map.put(e.getKey(), index != null ? index : e.getValue());
        }
        nameMap = map;
        detach();
        return this;
    }

    /** The table of its column, or null. */
    Table getTable() {
        return column.getParent() instanceof Table ? (Table) column.getParent() : null;
    }

    @Override
    protected List getSources() {
        List list = new ArrayList();
        Table table = getTable();
        for (Iterator i = nameMap.values().iterator(); i.hasNext();) {
            int index = (Integer) i.next();
            if (table != null && index >= 0 && index < table.getColumnCount()) {
                list.add(table.getColumn(index));
            }
        }
        return list;
    }

    /** A formula that does not compile leaves the values as they are. */
    @Override
    protected void compute() {
        Table table = getTable();
        if (table == null) return;
        try {
            if (compiled == null) compile();
        }
        catch (PlotEvent e) {
            return;
        }
        column.setNotifying(false);
        for (int row = 0; row < table.getRowCount() && row < column.getSize(); row++) {
            for (Iterator i = nameMap.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                int index = (Integer) e.getValue();
                double v = index < table.getColumnCount() ? table.getColumn(index).getValue(row) : Double.NaN;
                compiled.setVariable((String) e.getKey(), v);
            }
            double v;
            try {
                v = compiled.evaluate();
            }
            catch (ArithmeticException e) {
                v = Double.NaN;
            }
            column.getValues().set(row, v);
        }
        column.setNotifying(true);
    }
}
