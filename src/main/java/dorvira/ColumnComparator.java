/*
 * Orders FileItem objects by one column of the owning MainFrame, for use when sorting.
 */
package dorvira;

import java.util.Comparator;

class ColumnComparator implements Comparator {
	
	final int column;
	final MainFrame window;

	ColumnComparator(MainFrame window, int column) {
		this.window = window;
		this.column = column;
	}

	/**
	 * A negative column sorts by file name. A column typed numeric uses Double.compare, so NaN
	 * sorts last. Any other column compares text, where 10 sorts before 9.
	 */
	public int compareByColumn(FileItem left, FileItem right) {
		if (column < 0) {
			return left.getFile().getName().compareTo(right.getFile().getName());
		} else if ("numeric".equals(window.columnTypes.get(column))) {
			return Double.compare(left.getNumber(column), right.getNumber(column));
		} else {
			return left.getText(column).compareTo(right.getText(column));
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByColumn((FileItem) o1, (FileItem) o2);
	}
}
