package dorvira;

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

    public WindowManager getWindowManager() {
        return WindowManager.getInstance();
    }
}
