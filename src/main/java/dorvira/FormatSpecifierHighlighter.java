/*
 * Re-highlights format specifiers each time handle is called: it clears all attributes, then marks
 * every occurrence of %f, %*f, %s, %*s and %% with the given attribute set.
 */
package dorvira;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

class FormatSpecifierHighlighter implements SelectionHandler {
	
	final MainFrame window;
	final SimpleAttributeSet attributes;

	FormatSpecifierHighlighter(MainFrame w, SimpleAttributeSet a) {
		this.window = w;
		this.attributes = a;
	}

	@Override
	public void handle(TextDocument doc) {
		doc.clearAttributes();
		highlightPattern(doc, "%f", attributes);
		highlightPattern(doc, "%*f", attributes);
		highlightPattern(doc, "%s", attributes);
		highlightPattern(doc, "%*s", attributes);
		highlightPattern(doc, "%%", attributes);
	}

	/**
	 * Scans left to right without overlap and passes the last character index. Example: %*f found
	 * at 4 gets 4 to 6, and the search resumes at 7. In %%% only the first two characters match.
	 */
	private void highlightPattern(TextDocument doc, String pattern, AttributeSet attributes) {
		String text = doc.getText();
		int curr = 0;
		while (true) {
			int next = text.indexOf(pattern, curr);
			if (next < 0) {
				break;
			}
			doc.applyAttributes(attributes, next, next + pattern.length() - 1);
			curr = next + pattern.length();
		}
	}
}
