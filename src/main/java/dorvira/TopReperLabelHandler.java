package dorvira;

/**
 * Stands behind the top label of reference line index: deleting it empties h_reper_label2<index>.
 */
public class TopReperLabelHandler implements PlotDataSource {
    final AxisRenderer renderer;
    final int index;

    public TopReperLabelHandler(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public Command getCommand() {
        return TitleSpecImpl.edit(renderer, "Delete Label", "h_reper_label2" + index, "");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        TitleSpecImpl.open(renderer);
    }
}
