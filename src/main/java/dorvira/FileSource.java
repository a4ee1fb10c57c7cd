package dorvira;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A text file read as a table into a folder: one row per line, cells split at tabs, or at blanks
 * when the line has no tab. A column whose cells are all numbers (or empty) is numeric, any
 * other is text.
 */
class FileSource {

	final File file;
	final ImportOptions folder;

	FileSource(File file, ImportOptions folder) {
		this.file = file;
		this.folder = folder;
	}

	/**
	 * Reads the file into a new table named after it and adds the table to the folder, undoable as
	 * "Adding Items".
	 */
	Table load() throws IOException {
		Table table = read();
		new ColumnCommand(folder, table).execute();
		return table;
	}

	/** Reads the file into a new table named after it, in no folder. */
	Table read() throws IOException {
		List rows = new ArrayList();
		int columns = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().isEmpty())
					continue;
				String[] cells = line.indexOf('\t') >= 0 ? line.split("\t") : line.trim().split("\\s+");
				rows.add(cells);
				columns = Math.max(columns, cells.length);
			}
		}
		List list = new ArrayList();
		for (int c = 0; c < columns; c++) {
			Column column = new Column(rows.size());
			boolean text = false;
			for (int r = 0; r < rows.size(); r++) {
				String[] cells = (String[]) rows.get(r);
				String cell = c < cells.length ? cells[c].trim() : "";
				if (cell.isEmpty())
					continue;
				column.getTexts().set(r, cell.toCharArray());
				if (!text) {
					try {
						column.getValues().set(r, NumberParser.parse(cell));
					} catch (NumberFormatException e) {
						text = true;
					}
				}
			}
			if (text) {
				column.getValues().fill(Double.NaN);
				column.setTextMode(true);
			} else {
				column.getTexts().replaceAll(t -> null);
			}
			list.add(column);
		}
		Table table = new Table();
		table.setTitle(FileNames.getBaseName(file.getName()));
		table.setColumns(list);
		return table;
	}
}
