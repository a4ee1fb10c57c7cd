package dorvira;

import java.io.File;

/**
 * Imports the files into the window's project, in the folder of the options.
 */
class OpenFilesTask implements Runnable {

	final boolean silent;
	final MainWindow window;
	final File[] files;
	final ImportOptions options;

	OpenFilesTask(boolean silent, MainWindow window, File[] files, ImportOptions options) {
		this.silent = silent;
		this.window = window;
		this.files = files;
		this.options = options;
	}

	public void run() {
		// The import of text tables comes with the table model.
		throw new UnsupportedOperationException("Cannot import " + files.length + " files");
	}
}
