package dorvira;

/**
 * What the desktop's open requests reach in the running program.
 */
public interface FileOpener {

	void refresh();

	void openFile(String filename);

	void closeActive();

	boolean isModified();
}
