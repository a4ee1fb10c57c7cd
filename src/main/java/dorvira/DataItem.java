package dorvira;

/**
 * Something that produces a column's values, such as an Evaluator.
 */
public interface DataItem {
}
