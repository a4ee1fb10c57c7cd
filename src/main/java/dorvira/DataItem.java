package dorvira;

/**
 * Something that produces a column's values, such as an Evaluator.
 */
public interface DataItem {
    String getName();

    /** Shown up to date in its column. */
    boolean isVisible();
}
