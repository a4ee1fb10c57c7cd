package dorvira;

/**
 * Stands behind the bottom label of reference line index: deleting it empties h_reper_label1<index>.
 */
public class BottomReperLabelHandler implements PlotDataSource {
    final AxisRenderer renderer;
    final int index;

    public BottomReperLabelHandler(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Label", "h_reper_label1" + index, "");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
