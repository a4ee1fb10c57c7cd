package dorvira;

import java.util.Set;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/**
 * The text of a formula: arithmetic (+ - * / ^ %), functions such as sin, sqrt, log, abs, and
 * variables by name. Line breaks count as blanks.
 */
public class Expression {
    private final String text;

    public Expression(String text) {
        this.text = text;
    }

    public String getFormulaText() {
        return text;
    }

    /** Throws PlotEvent when the text is no formula over the variables. */
    net.objecthunter.exp4j.Expression compile(Set variables) throws PlotEvent {
        try {
            net.objecthunter.exp4j.Expression built = new ExpressionBuilder(text.replace('\n', ' ').replace('\r', ' '))
                    .variables(variables).build();
            // a formula such as 2*+ builds, but would fail on every evaluation
            ValidationResult result = built.validate(false);
            if (!result.isValid()) throw new IllegalArgumentException(String.join(", ", result.getErrors()));
            return built;
        }
        catch (RuntimeException e) {
            throw new PlotEvent("Invalid formula '" + text + "': " + e.getMessage());
        }
    }
}
