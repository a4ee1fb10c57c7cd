package dorvira;

/**
 * Text with its formatting, as text drawings are copied out.
 */
public class FontSupport {
    private final StringBuilder text = new StringBuilder();

    /** True when font has a glyph for c. */
    public static boolean canDisplay(java.awt.font.FontRenderContext context, java.awt.Font font, char c) {
        return font.canDisplay(c);
    }

    public static boolean canDisplayText(java.awt.font.FontRenderContext context, java.awt.Font font, String s) {
        return font.canDisplayUpTo(s) < 0;
    }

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
