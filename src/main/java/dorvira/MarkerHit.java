package dorvira;

/**
 * A hit on fit point index of a fit curve.
 */
public class MarkerHit {
    final FitCurve curve;
    final int index;

    public MarkerHit(FitCurve curve, int index) {
        this.curve = curve;
        this.index = index;
    }
}
