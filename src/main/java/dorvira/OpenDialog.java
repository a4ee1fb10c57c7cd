package dorvira;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks for the files of a series, starting in directory; the choice is known when the
 * constructor returns. The directory chosen from is kept as the next open directory.
 */
class OpenDialog {

	private final JFileChooser chooser;
	private final boolean approved;

	/** replace: the files replace those of an open series window. */
	OpenDialog(File directory, boolean replace) {
		chooser = new JFileChooser(directory);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(replace ? "Replace Files of the Series" : "Open File Series");
		approved = chooser.showOpenDialog(WindowManager.getInstance().getActiveFrame()) == JFileChooser.APPROVE_OPTION
				&& getFiles().length > 0;
		if (approved) {
			Application.getPreferences().setString("open_directory", chooser.getCurrentDirectory().getPath());
		}
	}

	boolean isApproved() {
		return approved;
	}

	File[] getFiles() {
		return chooser.getSelectedFiles();
	}
}
