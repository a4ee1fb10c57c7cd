package dorvira;

import java.awt.Color;

/**
 * The base of the elements drawn on a plot page; here the colours of selections: DEFAULT for the
 * halo under a selected curve, primary and secondary for the outline of a selected colour map.
 */
public abstract class PlotColors {
    public static final Color DEFAULT = new Color(255, 200, 80);
    public static final Color primary = new Color(0, 90, 220);
    public static final Color secondary = Color.white;
}
