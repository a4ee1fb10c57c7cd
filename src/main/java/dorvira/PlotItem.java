package dorvira;

/**
 * A colour map in an axes, of a DataSet2 model.
 */
public class PlotItem extends CurveEvent {

    private final DataSet2 model;
    private ColorMap palette = ColorMapRegistry.getInstance().getDefaultColorMap();

    public PlotItem(DataSet2 model) {
        super("Color Map");
        this.model = model;
    }

    public ColorMap getPalette() {
        return palette;
    }

    public void setPalette(ColorMap palette) {
        this.palette = palette;
    }

    public DataSet2 getModel() {
        return model;
    }

    /** A copy of this colour map over model. */
    public PlotItem withModel(DataSet2 model) {
        PlotItem copy = copyTo(new PlotItem(model));
        copy.palette = palette;
        return copy;
    }

    @Override
    public PlotItem copy() {
        return withModel(model.copy());
    }
}
