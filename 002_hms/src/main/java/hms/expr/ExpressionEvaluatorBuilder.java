/*
 * Collects the expression, target sink and key for an ExpressionEvaluator. The fields are
 * package-private so its constructor reads them directly, and build does no checking, so unset
 * values stay null.
 */
package hms.expr;

import hms.gui.diameter.ParameterSink;

public class ExpressionEvaluatorBuilder {
    String expression;
    ParameterSink target;

    String key;

    public ExpressionEvaluatorBuilder expression(String expression) {
        this.expression = expression;
        return this;
    }

    public ExpressionEvaluatorBuilder key(String key) {
        this.key = key;
        return this;
    }

    public ExpressionEvaluatorBuilder target(ParameterSink target) {
        this.target = target;
        return this;
    }

    public ExpressionEvaluator build() {
        return new ExpressionEvaluator(this);
    }

}
