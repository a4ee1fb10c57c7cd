package dorvira;

import java.io.File;

import javax.swing.JFrame;

/**
 * The context of one open project: its root folder, its undo history, the main window showing it
 * and its controller. ChartContext is its other name.
 */
public class Environment {

    private final RootFolder rootFolder = new RootFolder(this);
    private final History history = new History();
    private final Fitters fitters = new Fitters();
    private final ProjectController controller = new ProjectController(this);
    /** The main window showing the project; set by the window. */
    MainWindow window;

    public RootFolder getRootFolder() {
        return rootFolder;
    }

    /** The other name of getRootFolder. */
    public RootFolder getProject() {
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

    public MainWindow getWindow() {
        return window;
    }

    /** The main window's frame; null while the project has no window. */
    public JFrame getFrame() {
        return window == null ? null : window.getFrame();
    }

    public ProjectController getController() {
        return controller;
    }
}
