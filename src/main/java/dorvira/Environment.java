package dorvira;

/**
 * The context of one open project: its root folder and its undo history.
 */
public class Environment {

    private final RootFolder rootFolder = new RootFolder(this);
    private final History history = new History();
    private final Fitters fitters = new Fitters();
    private final java.util.ArrayList windows = new java.util.ArrayList();
    private final java.util.Set collapsed = new java.util.HashSet();

    public RootFolder getRootFolder() {
        return rootFolder;
    }

    public History getHistory() {
        return history;
    }

    public Fitters getFitters() {
        return fitters;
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
}
