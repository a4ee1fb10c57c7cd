package dorvira;

/**
 * A folder of the project, where imported tables go.
 */
public class ImportOptions {
}
