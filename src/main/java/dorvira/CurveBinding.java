package dorvira;

/**
 * Parameter index of a curve model bound to a Variable.
 */
public class CurveBinding {
    private final CurveSource source;
    private final int index;

    public CurveBinding(CurveSource source, int index) {
        this.source = source;
        this.index = index;
    }

    public CurveSource getCurveSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }
}
