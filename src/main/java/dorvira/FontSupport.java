package dorvira;

/**
 * Text with its formatting, as text drawings are copied out.
 */
public class FontSupport {
    private final StringBuilder text = new StringBuilder();

    public int length() {
        return text.length();
    }

    public FontSupport append(String s) {
        text.append(s);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
