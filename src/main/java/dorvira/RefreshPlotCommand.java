package dorvira;

/**
 * Gives an axes of a figure the ranges and titles of its curves (Figure.refreshPlot); undo gives
 * back its settings as they were.
 */
public class RefreshPlotCommand extends Command {

    private final Figure figure;
    private final int index;
    private final PlotCopy old = new PlotCopy();

    public RefreshPlotCommand(Figure figure, int index) {
        super(figure);
        this.figure = figure;
        this.index = index;
        description = "Reset Ranges and Titles";
    }

    @Override
    protected void execute() {
        if (record()) return;
        old.copyFrom(figure.getGraph(index).getProperties());
        figure.refreshPlot(index);
    }

    @Override
    protected void undo() {
        figure.getGraph(index).getProperties().copyFrom(old);
    }
}
