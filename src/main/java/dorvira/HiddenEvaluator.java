package dorvira;

/**
 * An evaluator that belongs to its column alone and is not copied with its table.
 */
public abstract class HiddenEvaluator extends Evaluator {
    protected HiddenEvaluator(Column column) {
        super(column);
    }
}
