package dorvira;

import java.io.File;
import java.util.Arrays;

/**
 * Import of text tables chosen by the user into the active window's project.
 */
public class CopyContext {
    public static void importTextTable() {
        MainWindow window = WindowManager.getInstance().getActiveWindow();
        File[] files = FileNames.chooseFiles(window.getFrame(), "Import Text Table", null, "import");
        if (files != null) WindowManager.openFilesInWindow(window, Arrays.asList(files), window.browser.getSelectedFolder());
    }
}
