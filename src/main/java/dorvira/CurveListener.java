package dorvira;

/**
 * Told when a curve changes; see CurveEvent.fireCurveChanged for the types.
 */
public interface CurveListener {
    default void onCurveEvent(CurveEvent event, int type) {
        curveChanged(event, type);
    }

    /** The other name of onCurveEvent; a listener overrides one of them. */
    default void curveChanged(CurveEvent event, int type) {
        onCurveEvent(event, type);
    }
}
