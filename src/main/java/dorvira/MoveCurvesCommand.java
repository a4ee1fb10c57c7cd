/*
 * Reorders a graph's children by swapping each listed index with its neighbour, and undoes the
 * move by swapping back from the shifted indices.
 */
package dorvira;

import java.util.Collections;

/**
 * Moves the curves at the ascending indices one place up (toward 0) or down; undoable.
 */
public class MoveCurvesCommand extends Command {
    private final Graph graph;
    private final int[] indices;
    private final boolean up;

    public MoveCurvesCommand(Graph graph, int[] indices, boolean up) {
        super(graph);
        this.graph = graph;
        this.indices = indices.clone();
        this.up = up;
        description = "Moving Curves";
    }

    private void move(boolean toward0, int[] at) {
        if (toward0) {
            // Up runs in ascending order and down in descending order, so no child is moved twice:
            // with A B C and indices [1, 2] up, swap(0) gives B A C and swap(1) gives B C A.
            for (int i : at) swap(i - 1);
        } else {
            for (int k = at.length - 1; k >= 0; k--) swap(at[k]);
        }
    }

    /** Swaps children i and i + 1. */
    private void swap(int i) {
        Item child = graph.getChild(i + 1);
        graph.removeColumnsQuiet(i + 1, 1);
        graph.insertColumnsQuiet(i, Collections.singletonList(child));
    }

    @Override
    protected void execute() {
        if (record()) return;
        move(up, indices);
    }

    @Override
    protected void undo() {
        int[] moved = new int[indices.length];
        // After an up move the curves sit one place lower, so [1, 2] becomes [0, 1], and moving
        // those down in reverse restores A B C.
        for (int k = 0; k < moved.length; k++) moved[k] = indices[k] + (up ? -1 : 1);
        move(!up, moved);
    }
}
