package dorvira;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * Text with its formatting: a DocumentItem (character and font) for each character. Text drawings
 * are copied out in it, and it is the document of the in-place editor (PlotController.document).
 * Text appended without a font takes the default font of the text it is inserted into.
 */
public class FontSupport {
    private final List items = new ArrayList();

    /** True when font has a glyph for c. */
    public static boolean canDisplay(java.awt.font.FontRenderContext context, java.awt.Font font, char c) {
        return font.canDisplay(c);
    }

    public static boolean canDisplayText(java.awt.font.FontRenderContext context, java.awt.Font font, String s) {
        return font.canDisplayUpTo(s) < 0;
    }

    public int length() {
        return items.size();
    }

    public FontSupport append(String s) {
        insert(length(), s, null);
        return this;
    }

    public FontSupport append(FontSupport text) {
        insert(length(), text.getContent());
        return this;
    }

    /** Its items, to insert into another document. */
    public List getContent() {
        return new ArrayList(items);
    }

    public DocumentItem itemAt(int i) {
        return (DocumentItem) items.get(i);
    }

    public FontSupport copyRange(int start, int end) {
        FontSupport copy = new FontSupport();
        copy.items.addAll(items.subList(start, end));
        return copy;
    }

    public void remove(int start, int length) {
        items.subList(start, start + length).clear();
    }

    /** Puts content (DocumentItems) in at pos; those without a font get the font of the item before. */
    public void insert(int pos, List content) {
        for (Object o : content) {
            DocumentItem item = (DocumentItem) o;
            if (item.font == null && pos > 0) item = new DocumentItem(item.c, itemAt(pos - 1).font);
            items.add(pos++, item);
        }
    }

    public void insert(int pos, String s, Font font) {
        for (int i = 0; i < s.length(); i++) items.add(pos + i, new DocumentItem(s.charAt(i), font));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Object o : items) b.append(((DocumentItem) o).c);
        return b.toString();
    }
}
