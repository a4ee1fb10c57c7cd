package dorvira;

/**
 * Stands behind the right label of reference line index: deleting it empties v_reper_label2<index>.
 */
public class RightReperLabelHandler implements PlotDataSource {
    final AxisRenderer renderer;
    final int index;

    public RightReperLabelHandler(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Label", "v_reper_label2" + index, "");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
