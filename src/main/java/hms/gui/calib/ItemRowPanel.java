package hms.gui.calib;

import hms.Hms;
import hms.model.basin.BasinSegment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * One row of the forecast calibration dialog: the parameter's name, a slider over zero to twice
 * the parameter's value (zero to one when the value is zero) and the value field. Moving the
 * slider or typing a value edits the row; Apply gives the edited value to the parameter.
 */
class ItemRowPanel extends JPanel {

    private static final int STEPS = 200;

    final ForecastCalibDialog dialog;
    private final BasinSegment segment;
    private JLabel label;
    private JSlider slider;
    private JTextField field;
    private double base;
    private Double editedValue;
    private boolean showing;

    ItemRowPanel(ForecastCalibDialog dialog, BasinSegment segment) {
        super(new FlowLayout(FlowLayout.LEADING));
        this.dialog = dialog;
        this.segment = segment;
    }

    void build() {
        label = new JLabel(segment.getName());
        slider = new JSlider(0, STEPS, STEPS / 2);
        field = new JTextField(10);
        slider.addChangeListener(e -> {
            if (!showing) {
                editedValue = slider.getValue() * span() / STEPS;
                show(editedValue);
            }
        });
        field.addActionListener(e -> takeField());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                takeField();
            }
        });
        add(label);
        add(slider);
        add(field);
        reset();
    }

    /** The value typed in the field, when it is a number other than the row's value as shown. */
    private void takeField() {
        try {
            double value = Double.parseDouble(field.getText().trim());
            if (!field.getText().trim().equals(text(getEditedValue()))) {
                editedValue = value;
                show(value);
            }
        } catch (NumberFormatException ex) {
            show(getEditedValue());
        }
    }

    private double span() {
        return base > 0.0 ? 2.0 * base : 1.0;
    }

    private void show(double value) {
        showing = true;
        slider.setValue((int) Math.round(Math.max(0.0, Math.min(STEPS, value / span() * STEPS))));
        field.setText(text(value));
        showing = false;
    }

    private static String text(double value) {
        return String.format("%." + Hms.hmsEngine().programSettings().getDecimals() + "f", value);
    }

    int getLabelWidth() {
        return label.getPreferredSize().width;
    }

    void setLabelWidth(int width) {
        label.setPreferredSize(new Dimension(width, label.getPreferredSize().height));
        revalidate();
    }

    BasinSegment getSegment() {
        return segment;
    }

    /** Whether the row was edited since it was last shown from its parameter. */
    boolean isChecked() {
        return editedValue != null;
    }

    /** The edited value; the parameter's value when the row is not edited. */
    double getEditedValue() {
        return editedValue != null ? editedValue : segment.getAmount().value();
    }

    /** Sets the edited value; null shows the row from its parameter again. */
    void setEditedValue(Double value) {
        if (value == null) {
            reset();
        } else {
            editedValue = value;
            show(value);
        }
    }

    /** Drops the edit and shows the parameter's value in the middle of the slider. */
    void reset() {
        editedValue = null;
        base = segment.getAmount().value();
        show(base);
    }

    void dispose() {
        removeAll();
    }
}
