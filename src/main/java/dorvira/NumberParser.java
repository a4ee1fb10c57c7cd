package dorvira;

public final class NumberParser {

    private NumberParser() {}

    /** Surrounding blanks are ignored. Throws NumberFormatException when s is no number. */
    public static double parse(String s) {
        return Double.parseDouble(s.trim());
    }
}
