/*
 * An undoable command that reverses the axes' child list and sets it back; since reversing twice
 * restores the order, undo repeats the same step.
 */
package dorvira;

import java.util.Collections;
import java.util.List;

/**
 * Reverses the drawing order of the curves of the axes; undoable.
 */
public class ClearCurvesCommand extends Command {
    private final Graph graph;

    public ClearCurvesCommand(Graph graph) {
        super(graph);
        this.graph = graph;
        description = "Reversing Order";
    }

    private void reverse() {
        List curves = graph.getChildren();
        Collections.reverse(curves);
        graph.setChildren(curves);
    }

    @Override
    protected void execute() {
        if (record()) return;
        reverse();
    }

    @Override
    protected void undo() {
        reverse();
    }
}
