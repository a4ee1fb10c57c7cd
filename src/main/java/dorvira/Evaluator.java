package dorvira;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes a column's values from other columns. While its column holds it, it is a dependent of
 * the columns it reads, and with auto-recalculate on it computes again whenever its table changes.
 */
public abstract class Evaluator extends ModelNode implements DataItem, ChangeListener3 {

    protected final Column column;
    boolean autoRecalculate = true;
    /** The columns it is a dependent of, and the table it listens to. */
    private List hooked = new ArrayList();
    private Table listened;
    private boolean evaluating;
    /** Named settings, named input columns and named other columns, kept for copies. */
    private final Map values = new LinkedHashMap();
    private final Map inputs = new LinkedHashMap();
    private final Map others = new LinkedHashMap();
    private Expression formula;

    protected Evaluator(Column column) {
        this.column = column;
    }

    @Override
    public ModelNode getParent() {
        return column;
    }

    /** The kind of evaluator, as the project file names it. */
    public String getType() {
        return getClass().getSimpleName();
    }

    /** The columns it computes. */
    public List getColumns() {
        List list = new ArrayList();
        list.add(column);
        return list;
    }

    /** A new evaluator of the same kind; ItemCloner copies the settings and columns into it. */
    public abstract Evaluator copyEvaluator();

    public List getNames() {
        return new ArrayList(values.keySet());
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public List getColumnNames() {
        return new ArrayList(inputs.keySet());
    }

    public List getOtherColumnNames() {
        return new ArrayList(others.keySet());
    }

    public Column getColumn(String name) {
        return (Column) (inputs.containsKey(name) ? inputs.get(name) : others.get(name));
    }

    public void setColumn(String name, Column column) {
        inputs.put(name, column);
    }

    public void setDependentColumn(String name, Column column) {
        others.put(name, column);
    }

    public Expression getFormula() {
        return formula;
    }

    public void setFormula(Expression formula) {
        this.formula = formula;
    }

    public boolean isAutoRecalculate() {
        return autoRecalculate;
    }

    @Override
    public String getName() {
        return "Formula";
    }

    /** Its values follow the columns it reads (auto-recalculate). */
    public boolean isVisible() {
        return autoRecalculate;
    }

    /** The columns it reads now. */
    protected abstract List getSources();

    /** Writes the column's values. */
    protected abstract void compute();

    public void evaluate() {
        evaluating = true;
        try {
            compute();
        }
        finally {
            evaluating = false;
        }
    }

    /**
     * Brings its hooks in line with its column: detached from the columns it read and from the
     * table once the column no longer holds it, hooked to what it reads while it does. Running it
     * again changes nothing.
     */
    public void detach() {
        for (Iterator i = hooked.iterator(); i.hasNext();) {
            ((Column) i.next()).removeChild(this);
        }
        hooked = new ArrayList();
        if (listened != null) listened.removeListener(this);
        listened = null;
        if (column.getEvaluator() == this) {
            hooked = getSources();
            for (Iterator i = hooked.iterator(); i.hasNext();) {
                ((Column) i.next()).addChild(this);
            }
            if (column.getParent() instanceof Table) {
                listened = (Table) column.getParent();
                listened.addListener(this);
            }
        }
    }

    @Override
    public void notifyChanged() {
        if (autoRecalculate && !evaluating && column.getEvaluator() == this) {
            evaluate();
        }
    }
}
