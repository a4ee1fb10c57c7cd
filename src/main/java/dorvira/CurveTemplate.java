package dorvira;

/**
 * The style of one curve of a figure template, with the palette of a colour map (else null).
 */
public class CurveTemplate {

    private final ElementStyle curveStyle;
    private final ColorMap palette;

    public CurveTemplate(ElementStyle curveStyle, ColorMap palette) {
        this.curveStyle = curveStyle;
        this.palette = palette;
    }

    public ElementStyle getCurveStyle() {
        return curveStyle;
    }

    public ColorMap getPalette() {
        return palette;
    }
}
