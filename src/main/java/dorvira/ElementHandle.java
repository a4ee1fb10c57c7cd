package dorvira;

/**
 * What stands for an item where it is shown, such as its editor window (Environment.find).
 */
public interface ElementHandle {
}
