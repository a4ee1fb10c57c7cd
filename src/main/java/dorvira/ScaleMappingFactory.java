package dorvira;

/**
 * The scale of an axis type or colour scale type: 0 (or none) linear, 1 logarithmic.
 */
public class ScaleMappingFactory {
    private static final ScaleMappingFactory INSTANCE = new ScaleMappingFactory();

    public static ScaleMappingFactory getInstance() {
        return INSTANCE;
    }

    public static ScaleMapping create(int type) {
        return type == 1 ? new LogScale() : ScaleMappings.defaultMapping();
    }

    /** type is the setting's text, such as "1". */
    public ScaleMapping create(Object type) {
        return create(type == null ? 0 : (int) Double.parseDouble(type.toString()));
    }
}
