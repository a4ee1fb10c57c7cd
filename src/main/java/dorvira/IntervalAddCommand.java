/*
 * Undoable command that appends a fit interval to the fit's ranges on execute and removes it on
 * undo, telling the fit after each change.
 */
package dorvira;

/**
 * Adds a fit interval.
 */
public class IntervalAddCommand extends Command {
    private final Fit fit;
    private final DataPoint range;

    public IntervalAddCommand(Fit fit, DataPoint range) {
        super(fit.owner);
        this.fit = fit;
        this.range = range;
        description = "Add Interval";
    }

    @Override
    protected void execute() {
        fit.getRanges().add(range);
        fit.notifyChanged();
    }

    @Override
    protected void undo() {
        fit.getRanges().remove(range);
        fit.notifyChanged();
    }
}
