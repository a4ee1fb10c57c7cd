package dorvira;

/**
 * Removes all curves of the axes; undoable.
 */
public class ClearCurvesCommand extends RemoveCellsCommand {
    public ClearCurvesCommand(Graph graph) {
        super(graph, all(graph), false);
    }

    private static int[] all(Graph graph) {
        int[] indices = new int[graph.getChildCount()];
        for (int i = 0; i < indices.length; i++) indices[i] = i;
        return indices;
    }
}
