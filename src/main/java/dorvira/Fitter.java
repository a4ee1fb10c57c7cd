package dorvira;

/**
 * An editor window of an item (table, fit plot, figure) in a main window.
 */
public abstract class Fitter {
    /** The item edited. */
    public abstract Item getCurve();
}
