/*
 * Maps values to base-10 logarithms and back: 100 maps to 2, and 2 maps back to 100.
 */
package dorvira;

/**
 * The decimal logarithmic scale.
 */
public class LogScale implements ScaleMapping {
    public double toScale(double v) {
        return Math.log10(v);
    }

    public double fromScale(double s) {
        return Math.pow(10, s);
    }
}
