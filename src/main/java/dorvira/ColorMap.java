package dorvira;

import java.util.ArrayList;

/**
 * A named palette: colours at levels (points), with the colours of values below and above the
 * range and of NaN.
 */
public class ColorMap {

    private String name;
    private final ArrayList points = new ArrayList();
    private final ArrayList values = new ArrayList();
    private PaletteColor lower, upper, nan;
    private boolean useOutOfRangeColors;

    public ColorMap(String name, PaletteColor lower, PaletteColor upper, PaletteColor nan, boolean useOutOfRangeColors) {
        this.name = name;
        this.lower = lower;
        this.upper = upper;
        this.nan = nan;
        this.useOutOfRangeColors = useOutOfRangeColors;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** Adds a colour at level value, after the points there are. */
    public void addPoint(double value, PaletteColor color) {
        values.add(value);
        points.add(color);
    }

    public int getPointCount() { return points.size(); }
    public PaletteColor getPoint(int i) { return (PaletteColor) points.get(i); }
    public double getPointValue(int i) { return (Double) values.get(i); }
    public PaletteColor getLower() { return lower; }
    public PaletteColor getUpper() { return upper; }
    public PaletteColor getNaN() { return nan; }
    public boolean isUseOutOfRangeColors() { return useOutOfRangeColors; }

    /** A copy of the colours, under the same name. */
    public ColorMap getColors() {
        ColorMap c = new ColorMap(name, lower, upper, nan, useOutOfRangeColors);
        c.points.addAll(points);
        c.values.addAll(values);
        return c;
    }
}
