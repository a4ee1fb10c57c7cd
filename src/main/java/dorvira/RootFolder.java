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

    @Override
    public boolean isNested() {
        return true;
    }
}
