package dorvira;

/**
 * A curve shown by its markers only; the readout keeps its coordinates while one is hovered and
 * takes on its style.
 */
public abstract class MarkerEvent extends CurveEvent {
    public MarkerEvent(String title) {
        super(title);
    }
}
