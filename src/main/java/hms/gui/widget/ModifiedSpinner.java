package hms.gui.widget;

import java.util.Objects;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner that remembers its base value (setBaseValue), so {@link #isModified()} tells
 * whether the user changed it.
 */
public class ModifiedSpinner extends JSpinner {

    private Object base;

    public ModifiedSpinner(SpinnerNumberModel model) {
        super(model);
        base = getValue();
    }

    /** Remembers the value the spinner counts changes from. */
    public void setBaseValue(int value) {
        base = value;
    }

    public boolean isModified() {
        Object value = getValue();
        if (base instanceof Number b && value instanceof Number v) {
            return b.doubleValue() != v.doubleValue();
        }
        return !Objects.equals(base, value);
    }
}
