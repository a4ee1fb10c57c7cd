package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one series: x, y and four error columns (x error, y error, and their negative
 * sides), with a sample window and x limits. DataSetListeners hear of value changes and replaced
 * columns.
 */
public class DataSet implements ColumnContainer {

    private final String name;
    private Column x, y, error1, error2, error3, error4;
    private int startSample, numSamples;
    private double minX, maxX;
    private final List listeners = new ArrayList();
    /** How error bars are given in x and y, and their fixed value. */
    int xErrType, yErrType;
    double xErrVal, yErrVal;

    public DataSet(String name, Column x, Column y) {
        this(name, x, y, null, null, null, null, 0, 0, 1.0, 1.0);
    }

    public DataSet(String name, Column x, Column y, Column error1, Column error2, Column error3,
                   Column error4, int startSample, int numSamples, double minX, double maxX) {
        this.name = name;
        setData(x, y, error1, error2, error3, error4, startSample, numSamples, minX, maxX);
    }

    public String getName() { return name; }
    public Column getX() { return x; }
    public Column getY() { return y; }
    public Column getXColumn() { return x; }
    public Column getYColumn() { return y; }
    public Column getError1() { return error1; }
    public Column getError2() { return error2; }
    public Column getError3() { return error3; }
    public Column getError4() { return error4; }
    public int getStartSample() { return startSample; }
    public int getNumSamples() { return numSamples; }
    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public int getXErrType() { return xErrType; }
    public int getYErrType() { return yErrType; }
    public double getXErrVal() { return xErrVal; }
    public double getYErrVal() { return yErrVal; }

    /** The fit plot whose data this is, or null. */
    public FitPlot getLinked() {
        for (Object l : listeners) {
            if (l instanceof FitPlot) return (FitPlot) l;
        }
        return null;
    }

    /** The data curve that shows it, or null. */
    public DataCurve getCurve() {
        for (Object l : listeners) {
            if (l instanceof DataCurve) return (DataCurve) l;
        }
        return null;
    }

    /** The rows of x. */
    public int getSampleCount() {
        return x.getRowCount();
    }

    /** getSampleCount's other name: the points drawn. */
    public int getCount() {
        return getSampleCount();
    }

    public double getX(int i) {
        return x.getValue(i);
    }

    public double getY(int i) {
        return y.getValue(i);
    }

    /** Error bars: error1 and error2 are x and y errors, error3 and error4 their negative sides (the same as error1 and error2 when missing). */
    public boolean hasErrorX() {
        return error1 != null;
    }

    public boolean hasErrorY() {
        return error2 != null;
    }

    public double getErrorX(int i) {
        return error1.getValue(i);
    }

    public double getErrorXMinus(int i) {
        return (error3 != null ? error3 : error1).getValue(i);
    }

    public double getErrorY(int i) {
        return error2.getValue(i);
    }

    public double getErrorYMinus(int i) {
        return (error4 != null ? error4 : error2).getValue(i);
    }

    /** The extent of the rows whose x and y are both numbers; NaN when there is none. */
    public Bounds getRange() {
        Bounds b = new Bounds(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        for (int row = 0; row < getSampleCount(); row++) {
            double xv = x.getValue(row), yv = y.getValue(row);
            if (!Double.isNaN(xv) && !Double.isNaN(yv)) b = b.union(new Bounds(xv, yv, xv, yv));
        }
        return b;
    }

    public void setX(Column x) {
        setData(x, y, error1, error2, error3, error4, startSample, numSamples, minX, maxX);
    }

    public void setY(Column y) {
        setData(x, y, error1, error2, error3, error4, startSample, numSamples, minX, maxX);
    }

    public void setColumns(Column x, Column y, Column error1, Column error2, Column error3, Column error4) {
        setData(x, y, error1, error2, error3, error4, startSample, numSamples, minX, maxX);
    }

    /** Takes the columns and settings, then tells the listeners the data set was replaced. */
    public void setData(Column x, Column y, Column error1, Column error2, Column error3, Column error4,
                        int startSample, int numSamples, double minX, double maxX) {
        for (Column c : new Column[] {this.x, this.y}) if (c != null) c.removeOwner(this);
        this.x = x;
        this.y = y;
        this.error1 = error1;
        this.error2 = error2;
        this.error3 = error3;
        this.error4 = error4;
        this.startSample = startSample;
        this.numSamples = numSamples;
        this.minX = minX;
        this.maxX = maxX;
        for (Column c : new Column[] {x, y}) if (c != null) c.addOwner(this);
        for (Object l : new ArrayList(listeners)) ((DataSetListener) l).onDataSetReplaced(this);
    }

    public void addDataSetListener(DataSetListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    /** Over the same columns, without listeners. */
    public DataSet copy() {
        return new DataSet(name, x, y, error1, error2, error3, error4, startSample, numSamples, minX, maxX);
    }

    /** Over copies of the columns, tied to no table. */
    public DataSet copyDetached() {
        return new DataSet(name, copyOf(x), copyOf(y), copyOf(error1), copyOf(error2), copyOf(error3),
                           copyOf(error4), startSample, numSamples, minX, maxX);
    }

    private static Column copyOf(Column c) {
        return c == null ? null : c.copy();
    }

    @Override
    public void onColumnChanged(Column c) {
        for (Object l : new ArrayList(listeners)) ((DataSetListener) l).onDataValuesChanged(this, c);
    }

    @Override
    public void onColumnInserted(int index, Column column) {}
    @Override
    public void onColumnAdded(Column column) {}
    @Override
    public void onColumnRemoved(Column column) {}
}
