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

    @Override
    public int getCount() {
        return model.getXCount() * model.getYCount();
    }

    public ColorMap getPalette() {
        return palette;
    }

    /** getPalette's other name. */
    public ColorMap getColorMap() {
        return palette;
    }

    /** Tells the listeners with event type 2. */
    public void setPalette(ColorMap palette) {
        this.palette = palette;
        fireCurveChanged(2);
    }

    public DataSet2 getModel() {
        return model;
    }

    /** getModel's other name. */
    public DataSet2 getDataSet() {
        return model;
    }

    /** The style's other name: the colour-map settings (interpolation, z range, shifts). */
    public CurveStyle getConfig() {
        return getStyle();
    }

    /** The z range mapped onto the palette: the style's when color_data_range_full is off, else the model's, else the grid's. */
    public ValueRange getValueRange() {
        if (!getConfig().getBoolean("color_data_range_full", true)) {
            return new ValueRange(getConfig().getDouble("color_data_range_min"), getConfig().getDouble("color_data_range_max"));
        }
        if (!Double.isNaN(model.getMinimum()) && !Double.isNaN(model.getMaximum())) {
            return new ValueRange(model.getMinimum(), model.getMaximum());
        }
        double min = Double.NaN, max = Double.NaN;
        for (int i = 0; i < model.getXCount(); i++) {
            for (int j = 0; j < model.getYCount(); j++) {
                double v = model.getValue(i, j);
                if (v < min || Double.isNaN(min)) min = v;
                if (v > max || Double.isNaN(max)) max = v;
            }
        }
        return new ValueRange(min, max);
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
