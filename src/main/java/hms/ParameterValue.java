package hms;

import hec.heclib.util.HecDouble;

/**
 * A parameter value of a calibration (an initial value or a limit) that can be held to its range:
 * once bounds checking is on, a value out of range is refused with a {@link ParameterException}.
 * The limits can be taken from the method the parameter belongs to ({@link BoundsProvider}).
 */
public class ParameterValue extends ParamRange {

    private boolean boundsChecked;
    private int instance;

    public ParameterValue() {
    }

    /** A value of the given kind in the given unit system. */
    public ParameterValue(Object kind, int unitSystem) {
        super(kind, unitSystem);
    }

    /** A copy of the range, its value included. */
    public ParameterValue(ParamRange range) {
        super(range);
    }

    public ParameterValue(ParameterValue other) {
        super(other);
        boundsChecked = other.boundsChecked;
        instance = other.instance;
    }

    /** Copies the other value, its range and bounds checking included. */
    public void set(ParameterValue other) {
        super.set(other);
        if (other != null) {
            boundsChecked = other.boundsChecked;
            instance = other.instance;
        }
    }

    public void setBoundsChecked(boolean boundsChecked) {
        this.boundsChecked = boundsChecked;
    }

    /** Which of an element's methods (first or second) the parameter belongs to. */
    public void setInstance(int instance) {
        this.instance = instance;
    }

    public int getInstance() {
        return instance;
    }

    /** Takes the limits the provider gives for this value's parameter. */
    public void setBounds(BoundsProvider provider) {
        ParamRange bounds = provider.getBounds(getParameter());
        if (bounds != null) {
            setLimits(bounds);
        }
    }

    /**
     * Sets the value; with bounds checking on, a set value out of range is refused with a
     * {@link ParameterException} and the old value is kept.
     */
    @Override
    public int setValue(HecDouble newValue) {
        if (boundsChecked && newValue != null && newValue.isDefined()) {
            ParamRange test = new ParamRange(this);
            int status = test.setValue(newValue);
            if (status != 0) {
                throw new ParameterException(Messages.joinArgs(new Object[] {newValue, getMinimum(), getMaximum()}));
            }
        }
        return super.setValue(newValue);
    }

    /** Sets the value without the bounds check. */
    public void setValueUnchecked(HecDouble newValue) {
        super.setValue(newValue);
    }

    /** The range check of the value: 0 in range or unset. */
    public int getState() {
        return checkRange();
    }

    /** Whether the value is set and equals the number. */
    public boolean isEqualTo(double number) {
        return isDefined() && getValue().value() == number;
    }

    /** Whether both values are unset, or set to the same number. */
    public boolean equals(ParameterValue other) {
        if (other == null) {
            return false;
        }
        if (!isDefined() || !other.isDefined()) {
            return isDefined() == other.isDefined();
        }
        return getValue().value() == other.getValue().value();
    }
}
