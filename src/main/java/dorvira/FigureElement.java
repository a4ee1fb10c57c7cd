package dorvira;

/**
 * An element on a figure's page: an axes or a drawing.
 */
public interface FigureElement {
}
