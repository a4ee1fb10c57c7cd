package dorvira;

import java.awt.Font;

/**
 * A character of formatted text (FontSupport) and its font.
 */
public class DocumentItem {
    final char c;
    final Font font;

    public DocumentItem(char c, Font font) {
        this.c = c;
        this.font = font;
    }
}
