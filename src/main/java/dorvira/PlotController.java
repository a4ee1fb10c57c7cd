package dorvira;

/**
 * The text of a drawing; here how a text drawing is described for copying.
 */
public class PlotController {
    /** The drawing's text and its font setting, "text [font]". */
    public static String describe(ArrowLine drawing) {
        String font = drawing.getProperty("font");
        return drawing.getProperty("text") + (font != null ? " [" + font + "]" : "");
    }
}
