package hms.gui.components;

import java.util.Objects;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner for table cells that remembers the value it was loaded with.
 */
public class NumberSpinner extends JSpinner {

    private Object original;

    public NumberSpinner(SpinnerNumberModel model) {
        super(model);
        original = getValue();
    }

    public void setInitialValue(Object value) {
        setValue(value);
        original = getValue();
    }

    public boolean isModified() {
        return !Objects.equals(original, getValue());
    }
}
