/*
 * Collects the expression, result key and target element for a PythonEvaluator; build performs no
 * checks, so any field left unset reaches the evaluator as null.
 */
package hms.expression;

import hms.gui.sediment.SedimentElement;

public class PythonEvaluatorBuilder {

    String expression;
    SedimentElement target;
    String key;

    public PythonEvaluatorBuilder setExpression(String expression) {
        this.expression = expression;
        return this;
    }

    public PythonEvaluatorBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public PythonEvaluatorBuilder setTarget(SedimentElement target) {
        this.target = target;
        return this;
    }

    public PythonEvaluator build() {
        return new PythonEvaluator(this);
    }
}
