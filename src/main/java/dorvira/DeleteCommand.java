package dorvira;

/**
 * Deletes children of an item (axes of a figure, curves of axes) by index; undoable.
 */
public class DeleteCommand extends RemoveCellsCommand {
    public DeleteCommand(Item parent, int... indices) {
        super(parent, indices, false);
    }
}
