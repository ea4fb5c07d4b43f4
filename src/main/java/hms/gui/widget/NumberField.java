package hms.gui.widget;

import java.text.Format;
import java.text.NumberFormat;

import javax.swing.SwingConstants;

/**
 * The number field of the editors: right-aligned, it shows the loaded text of a value and
 * remembers it, so {@link #isModified()} tells whether the user changed it. With a number format
 * it refuses typed text that cannot be part of a number.
 * The editors load it under several names (setValue, setValueText, setInitialValue,
 * setNumberText, setInitialText, setFieldText: the reach editor's updaters load the element's
 * values again under that name after the model changed).
 */
public class NumberField extends TrackedTextField {

    public NumberField(Format format) {
        this("", format);
    }

    public NumberField(String text, Format format) {
        super(text, format instanceof NumberFormat, 0);
        setColumns(10);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** A number field for values in the given units (shown by the row's caption); no format. */
    public NumberField(String units) {
        this("", null);
        this.units = units == null ? "" : units;
    }

    private String units = "";

    /** The units the field's values are in. */
    public String getUnits() {
        return units;
    }

    public void setValueText(String text) {
        setValue(text);
    }

    public void setValueText(Object value) {
        setValue(value);
    }

    public void setInitialValue(String text) {
        setValue(text);
    }

    public void setNumberText(String text) {
        setValue(text);
    }

    public void setInitialText(String text) {
        setValue(text);
    }

    /** Loads a value read from the model again (see the class comment). */
    public void setFieldText(String text) {
        setValue(text);
    }
}
