package dorvira;

/**
 * Stands behind the legend of an axes: deleting it turns the legend off.
 */
public class LegendRefreshListener implements PlotDataSource {
    final AxisRenderer renderer;

    public LegendRefreshListener(AxisRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Legend", "legend", "false");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
