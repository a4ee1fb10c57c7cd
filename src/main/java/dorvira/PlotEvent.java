package dorvira;

/**
 * A failure to compile or evaluate a formula.
 */
public class PlotEvent extends Exception {
    public PlotEvent(String message) {
        super(message);
    }
}
