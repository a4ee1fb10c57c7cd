package dorvira;

/**
 * Computes a column from its evaluator; undo puts the former values back. Without an evaluator it
 * does nothing.
 */
public class EvaluatorCommand extends Command {
    private final Evaluator evaluator;
    private DoubleList saved;

    public EvaluatorCommand(Evaluator evaluator) {
        super(evaluator == null ? null : evaluator.column);
        this.evaluator = evaluator;
        description = "Recalculating Column";
    }

    @Override
    protected void execute() {
        if (evaluator == null) return;
        // Saved on the first run only; a redo starts from the same values.
        if (saved == null) {
            saved = evaluator.column.getValues().copy();
            track(getStore().keep(saved.toArray()));
        }
        evaluator.evaluate();
    }

    @Override
    protected void undo() {
        if (evaluator == null) return;
        Column column = evaluator.column;
        for (int i = 0; i < saved.size() && i < column.getSize(); i++) {
            column.getValues().set(i, saved.get(i));
        }
        column.notifyChanged();
    }
}
