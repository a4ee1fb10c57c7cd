package dorvira;

/**
 * A folder of the project, as the import, the transfer and the project file name it; every folder
 * is a ContainerComponent.
 */
public abstract class ImportOptions extends Item {

    ImportOptions(String title) {
        super(title);
    }
}
