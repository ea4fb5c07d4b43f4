/*
 * Evaluates one arithmetic expression in a fresh Jython interpreter, rounds the result to the
 * registry's significant-digit setting, and writes the formatted text to a ParameterSink under a
 * fixed key. Script errors are not thrown: they are reported as a "PyException" property change,
 * so listeners must be added before evaluate runs.
 */
package hms.expr;

import hms.gui.diameter.ParameterSink;
import hms.model.data.ModelRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

public class ExpressionEvaluator {
    private String expression;
    private final ParameterSink target;
    private final String key;
    private final PropertyChangeSupport changeSupport;

    ExpressionEvaluator(ExpressionEvaluatorBuilder builder) {
        this.expression = builder.expression;
        this.key = builder.key;
        this.target = builder.target;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ExpressionEvaluatorBuilder builder() {
        return new ExpressionEvaluatorBuilder();
    }

    public void evaluate() {
        final PythonInterpreter interpreter = new PythonInterpreter();
        try {
        // Makes / do true division in the Python 2 dialect, so "1/2" gives 0.5 rather than 0. The
        // math import lets expressions call its functions.
        interpreter.exec("from __future__ import division");
        interpreter.exec("import math");
        // Turning the expression into an assignment lets the result be read back as the variable x
        // after exec.
        this.expression = "x = " + expression;
        try {
            interpreter.exec(expression);
        } catch (PyException exception) {
            changeSupport.firePropertyChange("PyException", null, exception.getMessage());
            return;
        }
        double dValue = interpreter.get("x").asDouble();
        ModelRegistry dataManager = ModelRegistry.getInstance();
        int scale = dataManager.getSignificantDigits();
        // Example: 2/3 with 3 significant digits becomes 0.667. A setting of 0 means unlimited
        // precision in MathContext, so the value is left unrounded.
        double rounded = new BigDecimal(dValue).round(new MathContext(scale)).doubleValue();
        NumberFormat numberFormat = new DecimalFormat("0.#####");
        // The pattern allows five fraction digits. Raising the maximum to the rounded value's own
        // scale keeps the digits the rounding kept, so 0.0000123 (scale 7) is not cut to 0.00001.
        numberFormat.setMaximumFractionDigits(Math.max(5, BigDecimal.valueOf(rounded).scale()));
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        String evaluated = numberFormat.format(rounded);
        this.target.setValue(this.key, evaluated);
        } finally {
            // Runs on every path, including the early return after a script error.
            interpreter.cleanup();
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
