/*
 * Orders FileItem objects by file name with String.compareTo, which is case-sensitive, so a name
 * starting with B sorts before one starting with a.
 */
package dorvira;

import java.util.Comparator;

class NameComparator implements Comparator {
	
	final MainFrame window;

	NameComparator(MainFrame window) {
		this.window = window;
	}
	
	public int compareByName(FileItem item1, FileItem item2) {
		return item1.getFile().getName().compareTo(item2.getFile().getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((FileItem) o1, (FileItem) o2);
	}
}
