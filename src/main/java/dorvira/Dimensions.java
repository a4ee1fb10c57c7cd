package dorvira;

/**
 * A width and height in pixels, not rounded.
 */
public class Dimensions {
    public final double width, height;

    public Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
