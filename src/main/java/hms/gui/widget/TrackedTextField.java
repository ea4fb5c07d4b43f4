package hms.gui.widget;

import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that remembers the text it was loaded with (the original), so the editor can
 * tell whether the user changed it ({@link #isModified()}) and put it back ({@link #undo()}).
 * Loading (setValue and its other names) sets both the text and the original; setText is the
 * user's kind of change and leaves the original as it is.
 * <p>
 * A field with a length takes at most that many typed characters; a field that takes numbers
 * only refuses typed text that cannot be part of a number. Text the program sets is shown whole.
 */
public class TrackedTextField extends JTextField {

    private final int maxLength;
    private final boolean numeric;
    private String original = "";

    public TrackedTextField(String text, boolean numeric, int maxLength) {
        super(text == null ? "" : text);
        this.maxLength = maxLength;
        this.numeric = numeric;
        if (maxLength > 0) {
            setColumns(Math.min(maxLength, 20));
        }
        if (maxLength > 0 || numeric) {
            ((AbstractDocument) getDocument()).setDocumentFilter(new InputFilter());
        }
        this.original = getText();
    }

    private boolean programmatic;

    /** Text set by the program is shown whole; the input rules apply to what the user types. */
    @Override
    public void setText(String text) {
        programmatic = true;
        try {
            super.setText(text);
        } finally {
            programmatic = false;
        }
    }

    /** Loads the value: shows it and remembers it as the original. */
    public void setValue(String value) {
        setText(value == null ? "" : value);
        original = getText();
    }

    /** Loads the text as the saved one (setValue). */
    public void setSavedText(String text) {
        setValue(text);
    }

    /** Loads any value by its text (a number, a parameter, a quantity). */
    public void setValue(Object value) {
        setValue(value == null ? "" : value.toString());
    }

    /** Loads the text (setValue). */
    public void applyText(String text) {
        setValue(text);
    }

    /** The original text, as loaded. */
    public String getOriginalText() {
        return original;
    }

    /** True when the text differs from the loaded one. */
    public boolean isModified() {
        return !Objects.equals(original, getText());
    }

    public boolean hasChanged() {
        return isModified();
    }

    /** Shows the original text again. */
    public void undo() {
        setText(original);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Whether typed text can be part of a number (digits, signs, separators, exponent). */
    private static boolean numberText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c) && "+-.,eE ".indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    private final class InputFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                throws BadLocationException {
            replace(fb, offset, 0, text, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            String add = text == null ? "" : text;
            if (programmatic) {
                fb.replace(offset, length, add, attrs);
                return;
            }
            if (numeric && !numberText(add)) {
                return;
            }
            int max = maxLength > 0 ? maxLength : Integer.MAX_VALUE;
            int room = max - (fb.getDocument().getLength() - length);
            if (room <= 0) {
                fb.remove(offset, length);
                return;
            }
            fb.replace(offset, length, add.length() > room ? add.substring(0, room) : add, attrs);
        }
    }
}
