package hms.gui.widgets;

import hms.gui.widget.TrackedTextField;

/**
 * The plain text field of the 001 editors, holding at most the given number of characters; it
 * remembers the loaded text (setValue, setFieldValue, setOriginalText), so {@link #isModified()}
 * tells whether the user changed it. setFieldText shows a value worked out by the editor without
 * changing the original.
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
        setText(text);
    }
}
