package dorvira;

/**
 * The style of a curve that can show markers at its points (mark, mark_type, mark_size...);
 * DataCurveStyle is its other name.
 */
public class MarkerStyle extends CurveStyle {
}
