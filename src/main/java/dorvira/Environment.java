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
    private final java.util.ArrayList windows = new java.util.ArrayList();
    private final java.util.Set collapsed = new java.util.HashSet();

    private final SelectionManager selectionManager = new SelectionManager();

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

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

    /**
     * The editor windows of the project (Fitter), in order, as the project file keeps them: an
     * opened file's windows, for the main window to show.
     */
    public java.util.ArrayList getWindows() {
        return windows;
    }

    /** True for a folder shown collapsed in the project tree. */
    public boolean isCollapsed(ImportOptions folder) {
        return collapsed.contains(folder);
    }

    public void setCollapsed(ImportOptions folder, boolean collapsed) {
        if (collapsed) this.collapsed.add(folder);
        else this.collapsed.remove(folder);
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

    /** The project's root folder as the place drawings take their shapes from. */
    public RootFolder getWorkspace() {
        return rootFolder;
    }

    /** The main window's status bar; null while the project has no window. */
    public StatusBar getStatusBar() {
        return window == null ? null : window.statusBar;
    }

    /** Where the editors of items are found (find). */
    public Environment getRegistry() {
        return this;
    }

    /** The open editor window of an item, or null. */
    public ElementHandle find(Object item) {
        return MainWindow.findOpen(this, (Item) item);
    }
}
