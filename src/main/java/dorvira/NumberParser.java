package dorvira;

public final class NumberParser {

    private NumberParser() {}

    /** v with as many decimals as a difference of step shows, e.g. 2.0049 by 0.01 as "2.00". */
    public static String formatWithStep(double v, double step) {
        if (!(Math.abs(step) > 0) || Double.isInfinite(step)) return Double.toString(v);
        int decimals = Math.max(0, (int) -Math.floor(Math.log10(Math.abs(step))));
        return String.format(java.util.Locale.ROOT, "%." + decimals + "f", v);
    }

    /** Surrounding blanks are ignored. Throws NumberFormatException when s is no number. */
    public static double parse(String s) {
        return Double.parseDouble(s.trim());
    }
}
