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

    /**
     * The colour of v (0..1 over the points' levels) into rgba: between points linearly; NaN takes
     * the NaN colour, values out of range the lower/upper colours when used, else the end points.
     */
    public void map(double v, double[] rgba) {
        PaletteColor c = null;
        int n = getPointCount();
        if (Double.isNaN(v)) c = nan;
        else if (n == 0) c = nan;
        else if (v < getPointValue(0)) c = useOutOfRangeColors ? lower : getPoint(0);
        else if (v > getPointValue(n - 1)) c = useOutOfRangeColors ? upper : getPoint(n - 1);
        if (c != null) {
            set(c, rgba);
            return;
        }
        int i = 0;
        while (i < n - 2 && v > getPointValue(i + 1)) i++;
        PaletteColor a = getPoint(i), b = getPoint(Math.min(i + 1, n - 1));
        double span = getPointValue(Math.min(i + 1, n - 1)) - getPointValue(i);
        double t = span > 0 ? (v - getPointValue(i)) / span : 0;
        rgba[0] = a.getRed() + (b.getRed() - a.getRed()) * t;
        rgba[1] = a.getGreen() + (b.getGreen() - a.getGreen()) * t;
        rgba[2] = a.getBlue() + (b.getBlue() - a.getBlue()) * t;
        rgba[3] = a.getAlpha() + (b.getAlpha() - a.getAlpha()) * t;
    }

    private static void set(PaletteColor c, double[] rgba) {
        rgba[0] = c.getRed();
        rgba[1] = c.getGreen();
        rgba[2] = c.getBlue();
        rgba[3] = c.getAlpha();
    }

    public void getColor(double v, double[] rgba) {
        map(v, rgba);
    }

    /** The colour of point i, for discrete bands. */
    public void getIndexedColor(int i, double[] rgba) {
        set(getPoint(i), rgba);
    }

    public int getColorCount() {
        return getPointCount();
    }

    /** Colours change gradually between the points (at least two of them). */
    public boolean isSmooth() {
        return getPointCount() > 1;
    }

    /** A copy of the colours, under the same name. */
    public ColorMap getColors() {
        ColorMap c = new ColorMap(name, lower, upper, nan, useOutOfRangeColors);
        c.points.addAll(points);
        c.values.addAll(values);
        return c;
    }
}
