package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * A curve of a data set's columns. It is a dependent of its x and y columns.
 */
public class DataCurve extends CurveEvent implements DataSetListener, LineCurveEvent {

    private final DataSet dataSet;
    private Column x, y;
    /** The item it belongs to without being its child, as a fit plot's own data curve. */
    private ModelNode attached;
    private LabelFormat labelFormat = LabelFormat.TABLE_NAME_AND_COLUMN_NAME;

    public DataCurve(DataSet dataSet) {
        super("Data");
        this.dataSet = dataSet;
        dataSet.addDataSetListener(this);
        onDataSetReplaced(dataSet);
        updateLabel();
        setTitle(getDefaultTitle());
    }

    /** "Table Column" (or "Table" for TABLE_NAME), or just the column's title outside a table. */
    public static String createLabel(Column column, LabelFormat format) {
        Item table = column.getContainer();
        if (table != null && format == LabelFormat.TABLE_NAME) return table.getTitle();
        return table != null ? table.getTitle() + " " + column.getTitle() : column.getTitle();
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /** getDataSet's other name. */
    public DataSet getSource() {
        return dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.getCount();
    }

    /** The columns the curve is drawn from: its data set. */
    public DataSet getBindings() {
        return dataSet;
    }

    public void setLabelFormat(LabelFormat format) {
        labelFormat = format;
        updateLabel();
    }

    public void attachTo(Curve owner) {
        attached = (ModelNode) owner;
    }

    @Override
    public Item getParent() {
        return super.getParent() == null ? (Item) attached : super.getParent();
    }

    /** The columns of its data. */
    @Override
    public List getLinks() {
        List links = new ArrayList();
        if (dataSet.getX() != null) links.add(dataSet.getX());
        if (dataSet.getY() != null) links.add(dataSet.getY());
        return links;
    }

    /** The set of curves it belongs with: the table of its y column, or null. */
    public Item getCurveSet() {
        return dataSet.getY() == null ? null : dataSet.getY().getContainer();
    }

    public String getDefaultTitle() {
        return createLabel(dataSet.getY(), LabelFormat.TABLE_NAME_AND_COLUMN_NAME);
    }

    public void updateLabel() {
        setLabel(new TextLabel(createLabel(dataSet.getY(), labelFormat)));
    }

    /** A copy of this curve over dataSet. */
    public DataCurve withDataSet(DataSet dataSet) {
        return copyTo(new DataCurve(dataSet));
    }

    /** Over a new data set of the same columns. */
    @Override
    public DataCurve copy() {
        return withDataSet(dataSet.copy());
    }

    @Override
    public void onDataValuesChanged(DataSet ds, Column column) {
        fireCurveChanged(2);
    }

    /** The dependent registration follows the columns. */
    @Override
    public void onDataSetReplaced(DataSet ds) {
        if (x != null) x.removeChild(this);
        if (y != null) y.removeChild(this);
        x = ds.getX();
        y = ds.getY();
        if (x != null) x.addChild(this);
        if (y != null) y.addChild(this);
    }
}
