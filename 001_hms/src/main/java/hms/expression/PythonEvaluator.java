/*
 * Runs one arithmetic expression in a fresh Jython interpreter and writes the formatted number
 * into a sediment element under the given key. evaluate turns the expression into an assignment to
 * x, executes it with the math module imported, reads x as a double and rounds it to the model's
 * precision before formatting. A Python error is sent to listeners added through addListener as a
 * "PyException" event, and nothing is written.
 */
package hms.expression;

import hms.gui.sediment.SedimentElement;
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

/**
 * Evaluates a mathematical expression using 100% Java Python
 */
@SuppressWarnings("UnusedDeclaration")
public class PythonEvaluator {

    //region Fields
    private String expression;
    private final SedimentElement target;
    private final String key;
    private final PropertyChangeSupport changeSupport;
    //endregion

    //region Constructor
    PythonEvaluator(PythonEvaluatorBuilder builder) {
        this.expression = builder.expression;
        this.key = builder.key;
        this.target = builder.target;
        this.changeSupport = new PropertyChangeSupport(this);
    }
    //endregion

    //region Builder
    public static PythonEvaluatorBuilder builder() {
        return new PythonEvaluatorBuilder();
    }
    //endregion

    //region Public API
    public void evaluate() {
        final PythonInterpreter p = new PythonInterpreter();
        // Makes 1/2 give 0.5 rather than 0, so integer-looking operands divide as real numbers.
        p.exec("from __future__ import division");
        p.exec("import math");
        expression = "x = " + expression;
        final double value;
        try {
            p.exec(expression);
            value = p.get("x").asDouble();
        } catch (PyException e) {
            changeSupport.firePropertyChange("PyException", null, e.getMessage());
            // x was never assigned, or is no number, so there is no result to write
            return;
        } finally {
            p.cleanup();
        }
        final int scale = ModelRegistry.getModel().getPrecision();

        // MathContext rounds to significant digits, not decimal places: with precision 3, 1234.5
        // becomes 1230.0.
        final double val = new BigDecimal(value).round(new MathContext(scale)).doubleValue();
        final NumberFormat numberFormat = new DecimalFormat("0.#####");
        // Shows at least five fractional digits, more if the rounded value has a longer decimal
        // scale.
        numberFormat.setMaximumFractionDigits(Math.max(5, BigDecimal.valueOf(val).scale()));
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        final String result = numberFormat.format(val);

        target.setValue(key, result);
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    //endregion
}
