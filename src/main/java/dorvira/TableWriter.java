package dorvira;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a table as text, as FileSource reads it: one line per row, cells separated by tabs; a
 * text cell as its text, a number as in a text column (NaN and no text as an empty cell).
 */
final class TableWriter {

	private TableWriter() {
	}

	static void write(Table table, File file) throws IOException {
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					if (c > 0)
						out.write('\t');
					Column column = table.getColumn(c);
					if (column.isText()) {
						char[] chars = column.getChars(r);
						if (chars != null)
							out.write(chars);
					} else if (!Double.isNaN(column.getValue(r))) {
						String s = Double.toString(column.getValue(r));
						out.write(s.endsWith(".0") ? s.substring(0, s.length() - 2) : s);
					}
				}
				out.write('\n');
			}
		}
	}
}
