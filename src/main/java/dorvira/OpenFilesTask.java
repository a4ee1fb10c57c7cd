package dorvira;

import java.io.File;
import java.io.IOException;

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

	/**
	 * Each file becomes a table in the folder, or in the project's top folder without options. A
	 * file that cannot be read is reported, silently only on standard output.
	 */
	public void run() {
		ImportOptions folder = options != null ? options : window.environment.getRootFolder();
		for (File file : files) {
			try {
				new FileSource(file, folder).load();
			} catch (IOException e) {
				String message = "<html><b>Cannot read file:</b><br/>\n" + file.getName() + ": " + e.getMessage();
				if (silent)
					System.out.println(message);
				else
					WindowManager.showErrorDialog(message);
			}
		}
		window.refreshData();
	}
}
