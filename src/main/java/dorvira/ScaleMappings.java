/*
 * Identity mapping: both directions return their argument unchanged, and defaultMapping always
 * hands out the one shared instance.
 */
package dorvira;

/**
 * The linear scale mapping.
 */
public class ScaleMappings implements ScaleMapping {
    private static final ScaleMappings LINEAR = new ScaleMappings();

    public static ScaleMapping defaultMapping() {
        return LINEAR;
    }

    public double toScale(double v) {
        return v;
    }

    public double fromScale(double s) {
        return s;
    }
}
