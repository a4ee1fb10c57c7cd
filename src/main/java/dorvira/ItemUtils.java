package dorvira;

/**
 * What a column's data item tells of itself in menus.
 */
public class ItemUtils {
    public static boolean hasDescription(DataItem item) {
        return item instanceof FormulaEvaluator;
    }

    /** The formula of a formula column: "= 2*A". */
    public static String getDescription(DataItem item) {
        return item instanceof FormulaEvaluator ? "= " + ((FormulaEvaluator) item).getExpressionText() : "";
    }
}
