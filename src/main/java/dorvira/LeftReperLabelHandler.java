package dorvira;

/**
 * Stands behind the left label of reference line index: deleting it empties v_reper_label1<index>.
 */
public class LeftReperLabelHandler implements PlotDataSource {
    final AxisRenderer renderer;
    final int index;

    public LeftReperLabelHandler(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Label", "v_reper_label1" + index, "");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
