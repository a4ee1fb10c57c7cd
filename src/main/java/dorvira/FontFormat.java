package dorvira;

import java.awt.Font;

/**
 * Fonts as settings: "Family [Bold] [Italic] size" (ArrowLine.getFont reads them).
 */
public class FontFormat {
    public static String format(Font font) {
        return font.getFamily() + (font.isBold() ? " Bold" : "") + (font.isItalic() ? " Italic" : "") + " " + font.getSize2D();
    }
}
