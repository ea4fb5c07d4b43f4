package hms.gui.components;

import hms.gui.widget.TrackedTextField;

import java.text.Format;

/**
 * A text field for paths, descriptions and settings that remembers its loaded text (setValue,
 * resetText, setPath), so {@link #isModified()} tells whether the user changed it.
 */
public class PathTextField extends TrackedTextField {

    /** A field for text of the given kind (text kinds take any text). */
    public PathTextField(String text, Format format) {
        super(text, false, 0);
    }

    public PathTextField(String text, int maxLength) {
        super(text, false, maxLength);
    }

    public void resetText(String text) {
        setValue(text);
    }

    public void setPath(String path) {
        setValue(path);
    }
}
