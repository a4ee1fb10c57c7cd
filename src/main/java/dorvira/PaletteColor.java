package dorvira;

/**
 * A colour of a palette: red, green, blue and alpha, each 0..1.
 */
public class PaletteColor {

    private final double red, green, blue, alpha;

    public PaletteColor(double red, double green, double blue, double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public double getRed() { return red; }
    public double getGreen() { return green; }
    public double getBlue() { return blue; }
    public double getAlpha() { return alpha; }
}
