package dorvira;

/**
 * Anything that can be cut, copied and pasted: every item.
 */
public interface PlotElement {
}
