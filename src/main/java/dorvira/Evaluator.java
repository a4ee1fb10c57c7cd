package dorvira;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

    protected Evaluator(Column column) {
        this.column = column;
    }

    @Override
    public ModelNode getParent() {
        return column;
    }

    /** The columns it computes. */
    public List getColumns() {
        List list = new ArrayList();
        list.add(column);
        return list;
    }

    public boolean isAutoRecalculate() {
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
