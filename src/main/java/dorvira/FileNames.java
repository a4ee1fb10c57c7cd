package dorvira;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * File names made from titles, free names, and the question before a file is overwritten.
 */
final class FileNames {

	private FileNames() {
	}

	/** The title with the characters that no file name may hold replaced by '_', then the suffix. */
	static String fileName(String title, String suffix) {
		return title.replaceAll("[\\\\/:*?\"<>|]", "_") + suffix;
	}

	/** The name without its last suffix: "data.txt" gives "data". */
	static String getBaseName(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The first free file "name (n).suffix", n from 1 up, beside file. */
	static File nextName(File file) {
		String name = file.getName();
		String base = getBaseName(name);
		String suffix = name.substring(base.length());
		for (int n = 1;; n++) {
			File next = new File(file.getParentFile(), base + " (" + n + ")" + suffix);
			if (!next.exists())
				return next;
		}
	}

	/**
	 * Asks what to do with an existing file: 0 overwrite it, 1 overwrite all, 2 rename, 3 rename
	 * all, 4 stop (also when the question is closed). Callable from any thread.
	 */
	static int confirmOverwrite(Component parent, String title, String fileName) {
		String[] options = { "Overwrite", "Overwrite All", "Rename", "Rename All", "Stop" };
		int[] answer = { 4 };
		Runnable ask = () -> {
			int result = JOptionPane.showOptionDialog(parent, "<html><b>" + fileName + "</b> already exists.",
					title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[2]);
			answer[0] = result < 0 ? 4 : result;
		};
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (InterruptedException | InvocationTargetException e) {
				return 4;
			}
		}
		return answer[0];
	}

	/**
	 * Files chosen by the user (several may be), starting in dir or else where the chooser of the
	 * setting key was last; null when cancelled.
	 */
	static File[] chooseFiles(Component parent, String title, File dir, String key) {
		String last = Application.getPreferences().getString(key + "_dir", null);
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(dir != null ? dir : last != null ? new File(last) : null);
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(parent) != javax.swing.JFileChooser.APPROVE_OPTION)
			return null;
		Application.getPreferences().setString(key + "_dir", chooser.getCurrentDirectory().getPath());
		return chooser.getSelectedFiles();
	}
}
