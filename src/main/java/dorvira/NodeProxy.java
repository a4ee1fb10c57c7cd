package dorvira;

/**
 * A dependent that stands for its parent: deleting what it depends on deletes the parent.
 */
public abstract class NodeProxy extends ModelNode {
}
