package hms.gui.widgets;

import java.util.Objects;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A whole-number spinner that remembers its loaded value (setValue(int), setInitialValue,
 * setBaseline), so {@link #isModified()} tells whether the user changed it.
 */
public class IntSpinner extends JSpinner {

    private Object original;

    public IntSpinner() {
        this(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    }

    public IntSpinner(SpinnerNumberModel model) {
        super(model);
        original = getValue();
    }

    private SpinnerNumberModel numberModel() {
        return (SpinnerNumberModel) getModel();
    }

    /** Loads the value: shows it and remembers it as the original. */
    public void setValue(int value) {
        super.setValue(value);
        original = getValue();
    }

    public void setInitialValue(int value) {
        setValue(value);
    }

    public void setBaseline(int value) {
        setValue(value);
    }

    /** The smallest and largest value the spinner offers; the value is moved inside them. */
    public void setRange(int minimum, int maximum) {
        SpinnerNumberModel model = numberModel();
        model.setMinimum(minimum);
        model.setMaximum(maximum);
        int value = getIntValue();
        if (value < minimum) {
            super.setValue(minimum);
        } else if (value > maximum) {
            super.setValue(maximum);
        }
    }

    public void setMaximum(int maximum) {
        SpinnerNumberModel model = numberModel();
        model.setMaximum(maximum);
        if (getIntValue() > maximum) {
            super.setValue(maximum);
        }
    }

    public int getIntValue() {
        return ((Number) getValue()).intValue();
    }

    public int intValue() {
        return getIntValue();
    }

    public boolean isModified() {
        return !Objects.equals(((Number) original).intValue(), getIntValue());
    }

    /** Shows the loaded value again. */
    public void undo() {
        super.setValue(original);
    }
}
