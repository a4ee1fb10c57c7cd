package dorvira;

/**
 * An item that encloses a part of the model, such as a fit plot; ModelNode.getEnclosingSection
 * finds it.
 */
public abstract class Section extends Item {
    public Section(String title) {
        super(title);
    }
}
