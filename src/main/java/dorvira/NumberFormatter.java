/*
 * Formats doubles in one of four modes kept in mode. General and fixed text comes from plain,
 * which rounds to digits significant digits and strips trailing zeros. It is then padded to the
 * larger of minDecimals and rangeDecimals. Scientific and engineering split v into a mantissa and
 * a power of ten. measureWidth gives the decimals plain yields for a value, as a count setMinWidth
 * accepts.
 */
package dorvira;

import java.util.Locale;

/**
 * Formats tick and readout numbers: general (shortest of up to digits significant digits), fixed,
 * scientific or engineering. setMinWidth makes every number show at least that many decimals.
 */
public class NumberFormatter {
    /**
     * getInstance and getDefault return this one object, so a setter called through either changes
     * it for every caller.
     */
    private static final NumberFormatter DEFAULT = new NumberFormatter();
    private int digits = 6;
    private int mode; // 0 general, 1 fixed, 2 scientific, 3 engineering
    private int minDecimals;
    /**
     * At -1 it never beats minDecimals in format; setRange stores only its decimals, ignoring min
     * and max.
     */
    private int rangeDecimals = -1;

    public static NumberFormatter getInstance() {
        return DEFAULT;
    }

    public static NumberFormatter getDefault() {
        return DEFAULT;
    }

    public void setRange(double min, double max, int decimals) {
        rangeDecimals = decimals;
    }

    public void setDigits(int digits) { this.digits = digits; }
    public void fixed() { mode = 1; }
    public void scientific() { mode = 2; }
    public void engineering() { mode = 3; }

    /** The decimals v needs in the fixed form. */
    public int measureWidth(double v) {
        String s = plain(v);
        int dot = s.indexOf('.');
        return dot < 0 ? 0 : s.length() - dot - 1;
    }

    public void setMinWidth(int decimals) { minDecimals = decimals; }

    private String plain(double v) {
        if (v == 0) return "0";
        // new BigDecimal(v) keeps the exact binary value, so 0.1 rounds at 6 digits to 0.100000,
        // which strips to "0.1".
        String s = new java.math.BigDecimal(v).round(new java.math.MathContext(digits)).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    public String format(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return Double.toString(v);
        if (mode == 2 || mode == 3) {
            // e is the power of ten of the leading digit: 0.0042 gives floor(-2.38) = -3.
            int e = v == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(v)));
            // floorDiv rounds down to a multiple of 3: 5 gives 3, -1 gives -3.
            if (mode == 3) e = Math.floorDiv(e, 3) * 3;
            double m = v / Math.pow(10, e);
            // For 1234 with minDecimals 4: e = 3, m = 1.234, one decimal, giving "1.2E3".
            return String.format(Locale.ROOT, "%." + Math.max(minDecimals - e, 0) % 15 + "f", m).replaceAll("\\.?0+$", "") + "E" + e;
        }
        double a = Math.abs(v);
        if (mode == 0 && a != 0 && (a >= 1e7 || a < 1e-5)) {
            // digits - 1 decimals give digits significant digits: 2e7 at 6 digits prints
            // "2.00000E+07" and ends as "2E07".
            return String.format(Locale.ROOT, "%." + (digits - 1) + "E", v).replaceAll("\\.?0+E", "E").replace("E+", "E");
        }
        int dec = Math.max(minDecimals, rangeDecimals);
        String s = plain(v);
        int have = s.indexOf('.') < 0 ? 0 : s.length() - s.indexOf('.') - 1;
        // Padding only adds decimals: 2.5 with dec 3 reprints as "2.500".
        if (dec > have) s = String.format(Locale.ROOT, "%." + dec + "f", v);
        return s;
    }
}
