package dorvira;

/**
 * Rows of a table changed. Nothing fires it yet; row changes reach views through ChangeListener3.
 */
public class RowEvent {
}
