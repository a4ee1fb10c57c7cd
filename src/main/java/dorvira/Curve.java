package dorvira;

/**
 * An item of the model in its generic sense (the type copies and moves are handed as); Item
 * implements it.
 */
public interface Curve extends Component2 {
    java.util.Iterator treeIterator();
}
