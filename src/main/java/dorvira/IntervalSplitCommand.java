/*
 * Undoable command that swaps a fit interval for a shortened copy on execute and back on undo, in
 * place so the interval keeps its list position.
 */
package dorvira;

import java.util.List;

/**
 * Cuts a fit interval at edge: its start moves there when moveStart, else its end.
 */
public class IntervalSplitCommand extends Command {
    private final DataPoint range, cut;
    private final Fit fit;

    public IntervalSplitCommand(DataPoint range, Fit fit, boolean moveStart, double edge) {
        super(fit.owner);
        this.range = range;
        this.fit = fit;
        // E.g. range 2..8 cut at 5 gives 5..8 with moveStart, else 2..5.
        cut = moveStart ? new DataPoint(edge, range.getEnd()) : new DataPoint(range.getStart(), edge);
        description = "Split Interval";
    }

    @Override
    protected void execute() {
        replace(range, cut);
    }

    @Override
    protected void undo() {
        replace(cut, range);
    }

    private void replace(DataPoint from, DataPoint to) {
        List ranges = fit.getRanges();
        // indexOf finds from by equality, so from must still be in the list.
        ranges.set(ranges.indexOf(from), to);
        fit.notifyChanged();
    }
}
