package dorvira;

/**
 * The project browser's name for an item of the model; Item implements it.
 */
public interface Component2 {
}
