package dorvira;

/**
 * The legend text of a curve.
 */
public class TextLabel {
    private final String text;
    private final String format;

    public TextLabel(String text) {
        this(text, "");
    }

    /** Text with the format of its ranges ("start-end-p" raises them as powers). */
    public TextLabel(String text, String format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return text;
    }
}
