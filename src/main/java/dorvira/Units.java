package dorvira;

/**
 * The page of a plot: its width and height in cm.
 */
public class Units extends PlotCopy {
    /** Centimetres per unit: cm, inch, point. */
    public static final double[] SCALES = {1.0, 2.54, 2.54 / 72};

    public Units copy() {
        Units u = new Units();
        u.copyFrom(this);
        return u;
    }

    public double getWidth() {
        return getDouble("width");
    }

    public double getHeight() {
        return getDouble("height");
    }
}
