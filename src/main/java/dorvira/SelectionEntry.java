package dorvira;

/**
 * Something a style swatch stands for, such as a curve: clicking the swatch selects it.
 */
public interface SelectionEntry {
    PlotCopy getStyle();
}
