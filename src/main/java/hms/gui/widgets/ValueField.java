package hms.gui.widgets;

import hms.gui.widget.TrackedTextField;

/**
 * A text field of the grid editors (coordinates, record paths, descriptions) that holds at most
 * the given number of characters and remembers its loaded value.
 */
public class ValueField extends TrackedTextField {

    public ValueField(int maxLength) {
        this("", maxLength);
    }

    public ValueField(String text, int maxLength) {
        super(text, false, maxLength);
    }
}
