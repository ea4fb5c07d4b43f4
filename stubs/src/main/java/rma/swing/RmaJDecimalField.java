/*
 * A small replacement of an outside library class (rma.swing.RmaJDecimalField), written from the
 * project's own calls: a text field for one decimal number. Text that is not a number reads as
 * NaN.
 */
package rma.swing;

import javax.swing.JTextField;

public class RmaJDecimalField extends JTextField {

    private static final long serialVersionUID = 1L;

    public RmaJDecimalField() {
        setHorizontalAlignment(RIGHT);
    }

    public double getValue() {
        String text = getText().trim();
        if (text.isEmpty()) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public void setValue(double value) {
        if (Double.isNaN(value)) {
            setText("");
        } else if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            setText(Long.toString((long) value));
        } else {
            setText(Double.toString(value));
        }
    }
}
