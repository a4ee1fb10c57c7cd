package dorvira;

/**
 * A colour map in an axes, of a DataSet2 model.
 */
public class PlotItem extends CurveEvent {

    private final DataSet2 model;

    public PlotItem(DataSet2 model) {
        super("Color Map");
        this.model = model;
    }

    public DataSet2 getModel() {
        return model;
    }

    /** A copy of this colour map over model. */
    public PlotItem withModel(DataSet2 model) {
        return copyTo(new PlotItem(model));
    }

    @Override
    public PlotItem copy() {
        return withModel(model.copy());
    }
}
