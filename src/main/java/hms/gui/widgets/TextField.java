package hms.gui.widgets;

import hms.gui.widget.TrackedTextField;

/**
 * The plain text field of the 001 editors, holding at most the given number of characters; it
 * remembers the loaded text (setValue, setFieldValue, setOriginalText), so {@link #isModified()}
 * tells whether the user changed it. setFieldText is the name the storm editor loads a value read
 * from the model under (the storm area, the ratio that follows the series choice), so it sets the
 * original too.
 */
public class TextField extends TrackedTextField {

    public TextField(int maxLength) {
        this("", maxLength);
    }

    public TextField(String text, int maxLength) {
        super(text, false, maxLength);
    }

    public void setFieldValue(String text) {
        setValue(text);
    }

    public void setOriginalText(String text) {
        setValue(text);
    }

    public void setFieldText(String text) {
        setValue(text);
    }
}
