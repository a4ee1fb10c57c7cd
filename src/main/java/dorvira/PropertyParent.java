package dorvira;

/**
 * What the settings of a plot element belong to: a drawing or the axes (ArrowLine.setParent).
 */
public interface PropertyParent {
}
