package dorvira;

/**
 * The palettes the program offers; new colour maps get the default one.
 */
public class ColorMapRegistry {

    private static final ColorMapRegistry INSTANCE = new ColorMapRegistry();

    public static ColorMapRegistry getInstance() {
        return INSTANCE;
    }

    /** "Gray": black at 0 to white at 1; blue below, red above, transparent for NaN. */
    public ColorMap getDefaultColorMap() {
        ColorMap map = new ColorMap("Gray", new PaletteColor(0, 0, 1, 1), new PaletteColor(1, 0, 0, 1),
                new PaletteColor(0, 0, 0, 0), false);
        map.addPoint(0, new PaletteColor(0, 0, 0, 1));
        map.addPoint(1, new PaletteColor(1, 1, 1, 1));
        return map;
    }
}
