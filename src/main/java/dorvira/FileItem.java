package dorvira;

import java.io.File;
import java.util.regex.Matcher;

/**
 * A file of the series window (MainFrame): its file and the values its name gives the columns of
 * the name pattern, as text and as a number (NaN when the text is no number).
 */
class FileItem {

	final File file;
	private String[] texts = new String[0];
	private double[] numbers = new double[0];

	FileItem(File file) {
		this.file = file;
	}

	File getFile() {
		return file;
	}

	double getNumber(int column) {
		return numbers[column];
	}

	String getText(int column) {
		return texts[column];
	}

	void setText(int column, String text) {
		texts[column] = text;
		try {
			numbers[column] = NumberParser.parse(text);
		} catch (NumberFormatException e) {
			numbers[column] = Double.NaN;
		}
	}

	/** The columns take the matched groups in turn; all are empty when the name does not match. */
	void setValues(Matcher m, int columns) {
		texts = new String[columns];
		numbers = new double[columns];
		boolean matched = m.matches();
		for (int c = 0; c < columns; c++) {
			setText(c, matched ? m.group(c + 1) : "");
		}
	}
}
