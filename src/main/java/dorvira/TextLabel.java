package dorvira;

/**
 * The legend text of a curve.
 */
public class TextLabel {
    private final String text;

    public TextLabel(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
