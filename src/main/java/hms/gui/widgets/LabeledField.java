package hms.gui.widgets;

import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;

/**
 * The caption of an editor row, with the units of its field after the caption ("Area (KM2)").
 * A bold caption marks a heading or a required entry. Some editors use it to show a value that
 * cannot be edited there (setValue, setValueText); it remembers the loaded value like a field.
 */
public class LabeledField extends JLabel {

    private String caption;
    private String units = "";
    private String code = "";
    private boolean flag;
    private String original = "";

    public LabeledField() {
        this("");
    }

    public LabeledField(String caption) {
        this(caption, false);
    }

    public LabeledField(String caption, boolean bold) {
        super();
        this.caption = caption == null ? "" : caption;
        setBold(bold);
        showText();
    }

    private void showText() {
        StringBuilder text = new StringBuilder(caption == null ? "" : caption);
        if (code != null && !code.isEmpty()) {
            text.append(" [").append(code).append(']');
        }
        if (units != null && !units.isEmpty()) {
            text.append(" (").append(units).append(')');
        }
        super.setText(text.toString());
    }

    /** The caption; the units stay after it. */
    @Override
    public void setText(String text) {
        this.caption = text == null ? "" : text;
        showText();
    }

    public void setLabelText(String text) {
        setText(text);
    }

    public void setLabel(String text) {
        setText(text);
    }

    public void updateText(String text) {
        setText(text);
    }

    /** The caption without the units. */
    public String getCaption() {
        return caption;
    }

    public void setUnits(String units) {
        this.units = units == null ? "" : units;
        showText();
    }

    public void setUnits(Object units) {
        setUnits(units == null ? null : units.toString());
    }

    public void setUnitsLabel(String units) {
        setUnits(units);
    }

    public String getUnits() {
        return units;
    }

    /** The code of the element the row belongs to, shown after the caption. */
    public void setCode(String code) {
        this.code = code == null ? "" : code;
        showText();
    }

    public void setBold(boolean bold) {
        Font font = getFont();
        if (font != null) {
            setFont(font.deriveFont(bold ? font.getStyle() | Font.BOLD : font.getStyle() & ~Font.BOLD));
        }
    }

    public void setEmphasis(boolean emphasis) {
        setBold(emphasis);
    }

    public void setHeading(boolean heading) {
        setBold(heading);
    }

    public void setRequired(boolean required) {
        setBold(required);
    }

    public boolean isBold() {
        return getFont() != null && getFont().isBold();
    }

    /** A flag the editor keeps with the row (for example whether a value is shown as an area). */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Remembers a value as loaded; a label that shows its loaded value (or nothing) shows the new
     * one, a row label keeps its caption.
     */
    public void setValue(String value) {
        if (caption.equals(original)) {
            setText(value);
        }
        original = value == null ? "" : value;
    }

    /** The text shown after the caption (the reservoir editors' range or value); the caption stays. */
    public void setValueText(String value) {
        setUnits(value);
    }

    public void setValueText(Object value) {
        setValueText(value == null ? "" : value.toString());
    }

    public String getValue() {
        return caption;
    }

    public boolean isModified() {
        return !Objects.equals(original, caption);
    }
}
