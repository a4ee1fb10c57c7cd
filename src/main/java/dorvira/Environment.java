package dorvira;

import java.io.File;

/**
 * The context of one open project: its root folder and its undo history.
 */
public class Environment {

    private final RootFolder rootFolder = new RootFolder(this);
    private final History history = new History();
    private final Fitters fitters = new Fitters();

    public RootFolder getRootFolder() {
        return rootFolder;
    }

    public History getHistory() {
        return history;
    }

    public Fitters getFitters() {
        return fitters;
    }

    /** Where open dialogs start: the directory last opened from, else the home directory. */
    public File getOpenDirectory() {
        return new File(Application.getPreferences().getString("open_directory", System.getProperty("user.home")));
    }

    public WindowManager getWindowManager() {
        return WindowManager.getInstance();
    }
}
