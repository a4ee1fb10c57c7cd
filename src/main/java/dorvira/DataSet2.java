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

    public DataSet2 copy() {
        return new DataSet2(grid, minimum, maximum, xColumn, yColumn, logScale, inverted);
    }

    /** Over copies of the grid and columns, tied to no project. */
    public DataSet2 copyDetached() {
        return new DataSet2(grid.deepCopy(), minimum, maximum, xColumn == null ? null : xColumn.copy(),
                            yColumn == null ? null : yColumn.copy(), logScale, inverted);
    }
}
