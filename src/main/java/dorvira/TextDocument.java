package dorvira;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;

/**
 * A styled text whose character attributes a SelectionHandler sets over ranges.
 */
class TextDocument extends DefaultStyledDocument {

	String getText() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	void clearAttributes() {
		setCharacterAttributes(0, getLength(), SimpleAttributeSet.EMPTY, true);
	}

	/** end is the last character set, not the one after it. */
	void applyAttributes(AttributeSet attributes, int start, int end) {
		setCharacterAttributes(start, end - start + 1, attributes, false);
	}
}
