package dorvira;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;

/**
 * Registers the program with the desktop, where it takes open-file requests, so that files opened
 * from the desktop while the program runs reach it.
 */
class Launcher {

	static void run(final Bootstrap bootstrap, String[] args) {
		if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
			return;
		}
		Desktop.getDesktop().setOpenFileHandler(e -> {
			for (File file : e.getFiles()) {
				bootstrap.getOpener().openFile(file.getPath());
			}
		});
	}
}
