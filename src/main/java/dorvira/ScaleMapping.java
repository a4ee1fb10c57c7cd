package dorvira;

/**
 * Maps axis values to a linear scale and back; scale is toScale's other name.
 */
public interface ScaleMapping {
    double toScale(double v);

    double fromScale(double s);

    default double scale(double v) {
        return toScale(v);
    }
}
