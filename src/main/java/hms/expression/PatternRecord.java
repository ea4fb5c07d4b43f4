package hms.expression;

/**
 * The persisted settings of a calculator expression: the key naming the result (the parameter
 * the value is written to) and the expression text that computes it. An ExpressionRunner reads
 * both when it evaluates the expression for its elements.
 */
public class PatternRecord {

    private final String key;
    private final String expression;

    public PatternRecord(String key, String expression) {
        this.key = key;
        this.expression = expression;
    }

    /** The key naming the result of the expression. */
    public String getKey() {
        return key;
    }

    /** The expression text. */
    public String getExpression() {
        return expression;
    }
}
