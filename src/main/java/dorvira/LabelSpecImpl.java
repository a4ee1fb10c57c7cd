package dorvira;

/**
 * Stands behind the tick labels of an axis side (key "b_labels"...; side 0 bottom, 1 top, 2 left,
 * 3 right): deleting them turns them off.
 */
public class LabelSpecImpl implements PlotDataSource {
    final AxisRenderer renderer;
    final String key;

    public LabelSpecImpl(AxisRenderer renderer, String key, int side) {
        this.renderer = renderer;
        this.key = key;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Labels", key, "false");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
