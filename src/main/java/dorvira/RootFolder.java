package dorvira;

/**
 * The project's top folder. It ends the walk up to the project and marks its subtree as nested.
 */
public class RootFolder extends ContainerComponent {

    private final Environment environment;

    public RootFolder(Environment environment) {
        this.environment = environment;
        setTitle("Project");
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public RootFolder getRootProject() {
        return this;
    }

    /** The root is never deleted. */
    @Override
    public boolean isDeletable() {
        return false;
    }

    /** The item of the active editor window; null when none is active. */
    public Item getActiveItem() {
        MainWindow w = environment.getWindowManager().getRootWindow();
        return w == null || w.editors.isEmpty() ? null : ((Fitter) w.editors.get(w.editors.size() - 1)).getCurve();
    }

    @Override
    public boolean isNested() {
        return true;
    }

    private final ImageStore imageStore = new ImageStore();

    /** The images the project's drawings show. */
    public ImageStore getImageStore() {
        return imageStore;
    }

    /** The images as shapes for drawings: the image store. */
    public ImageStore getShapeFactory() {
        return imageStore;
    }

    public void addWorkspaceListener(WorkspaceListener l) {
        addListener(new WorkspaceAdapter(this, l));
    }

    public void removeWorkspaceListener(WorkspaceListener l) {
        removeListener(new WorkspaceAdapter(this, l));
    }
}
