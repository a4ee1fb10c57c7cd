package dorvira;

/**
 * A change of a colour map's data.
 */
public class PlotEvent2 extends java.util.EventObject {
    public PlotEvent2(Object source) {
        super(source);
    }
}
