package hms.gui.components;

import hms.gui.widget.TrackedTextField;

/** The name field of the new-component dialogs, holding at most the given number of characters. */
public class NameTextField extends TrackedTextField {

    public NameTextField(String text, int maxLength) {
        super(text, false, maxLength);
    }

    public NameTextField(int maxLength) {
        this("", maxLength);
    }
}
