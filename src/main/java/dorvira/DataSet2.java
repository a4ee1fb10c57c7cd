package dorvira;

/**
 * The data of a colour map: a grid table of z values, optional x and y columns, the z range
 * mapped to the palette, log scale and inversion.
 */
public class DataSet2 {

    private Table grid;
    private final double minimum, maximum;
    private Column xColumn, yColumn;
    private final boolean logScale, inverted;
    /** The x and y extent of the grid when it has no x or y column. */
    private ValueRange xRange = new ValueRange(0, 1), yRange = new ValueRange(0, 1);

    /** The grid's z values over 0..1 in x and y, the z range from the data. */
    public DataSet2(Table grid) {
        this(grid, Double.NaN, Double.NaN, null, null, false, false);
    }

    public DataSet2(Table grid, double minimum, double maximum, Column xColumn, Column yColumn,
                    boolean logScale, boolean inverted) {
        this.grid = grid;
        this.minimum = minimum;
        this.maximum = maximum;
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.logScale = logScale;
        this.inverted = inverted;
    }

    public Table getGrid() { return grid; }
    public void setGrid(Table grid) { this.grid = grid; }
    public Column getXColumn() { return xColumn; }
    public void setXColumn(Column c) { xColumn = c; }
    public Column getYColumn() { return yColumn; }
    public void setYColumn(Column c) { yColumn = c; }
    public double getMinimum() { return minimum; }
    public double getMaximum() { return maximum; }
    public boolean isLogScale() { return logScale; }
    public boolean isInverted() { return inverted; }

    public ValueRange getXRange() { return xRange; }
    public void setXRange(ValueRange r) { xRange = r; }
    public ValueRange getYRange() { return yRange; }
    public void setYRange(ValueRange r) { yRange = r; }

    /** "column" when x comes from a column, else "range". */
    public String getTypeX() { return xColumn != null ? "column" : "range"; }
    public String getTypeY() { return yColumn != null ? "column" : "range"; }

    /** Grid columns run over x, rows over y. */
    public int getXCount() { return grid.getColumnCount(); }
    public int getYCount() { return grid.getRowCount(); }
    public double getValue(int i, int j) { return grid.getValue(i, j); }

    /** x of grid column i: the x column's value, else spread over the x range. */
    public double getX(int i) { return position(xColumn, xRange, i, getXCount()); }
    public double getY(int j) { return position(yColumn, yRange, j, getYCount()); }

    private static double position(Column c, ValueRange r, int i, int n) {
        if (c != null) return i < c.getRowCount() ? c.getValue(i) : Double.NaN;
        return n < 2 ? r.getMin() : r.getMin() + (r.getMax() - r.getMin()) * i / (n - 1);
    }

    /** The x and y extent of the grid's cell centres. */
    public Bounds getBounds() {
        double x0 = Double.NaN, x1 = Double.NaN, y0 = Double.NaN, y1 = Double.NaN;
        for (int i = 0; i < getXCount(); i++) { double x = getX(i); if (!(x >= x0)) x0 = Double.isNaN(x0) || x < x0 ? x : x0; if (!(x <= x1)) x1 = Double.isNaN(x1) || x > x1 ? x : x1; }
        for (int j = 0; j < getYCount(); j++) { double y = getY(j); if (!(y >= y0)) y0 = Double.isNaN(y0) || y < y0 ? y : y0; if (!(y <= y1)) y1 = Double.isNaN(y1) || y > y1 ? y : y1; }
        return new Bounds(x0, y0, x1, y1);
    }

    /** Listeners hear of every change of the grid table. */
    public void addDataChangeListener(DataChangeListener l) {
        if (grid != null) grid.addListener(new GridListener(this, l));
    }

    public void removeDataChangeListener(DataChangeListener l) {
        if (grid != null) grid.removeListener(new GridListener(this, l));
    }

    public DataSet2 copy() {
        return withRanges(new DataSet2(grid, minimum, maximum, xColumn, yColumn, logScale, inverted));
    }

    /** Over copies of the grid and columns, tied to no project. */
    public DataSet2 copyDetached() {
        return withRanges(new DataSet2(grid.deepCopy(), minimum, maximum, xColumn == null ? null : xColumn.copy(),
                            yColumn == null ? null : yColumn.copy(), logScale, inverted));
    }

    private DataSet2 withRanges(DataSet2 copy) {
        copy.xRange = xRange;
        copy.yRange = yRange;
        return copy;
    }
}
