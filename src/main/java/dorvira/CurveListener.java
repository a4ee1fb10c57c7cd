package dorvira;

/**
 * Told when a curve changes; see CurveEvent.fireCurveChanged for the types.
 */
public interface CurveListener {
    void onCurveEvent(CurveEvent event, int type);
}
