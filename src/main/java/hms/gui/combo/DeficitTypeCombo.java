package hms.gui.combo;

import hms.Messages;
import hms.model.basin.ValueSource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Where a gridded loss or groundwater parameter takes its values from: a state grid or values
 * specified in the editor. The items are the {@link ValueSource} constants, shown by their
 * message key {@code ValueSource_<NAME>}.
 */
@SuppressWarnings("serial")
public class DeficitTypeCombo extends JComboBox<ValueSource> {

    public DeficitTypeCombo() {
        super(ValueSource.values());
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof ValueSource source ? label(source) : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    /** The text shown for a source. */
    public static String label(ValueSource source) {
        return Messages.getString("ValueSource_" + source.name());
    }

    public ValueSource getValueSource() {
        return (ValueSource) getSelectedItem();
    }

    public ValueSource getSelectedSource() {
        return getValueSource();
    }

    public ValueSource getSelection() {
        return getValueSource();
    }

    public void setValueSource(ValueSource source) {
        setSelectedItem(source);
    }

    public void setSelection(ValueSource source) {
        setSelectedItem(source);
    }

    public void select(ValueSource source) {
        setSelectedItem(source);
    }

    /** Selects the source whose constant name or shown text is the given one; others leave the selection. */
    public void selectByName(String name) {
        for (ValueSource source : ValueSource.values()) {
            if (source.name().equalsIgnoreCase(name) || label(source).equals(name)) {
                setSelectedItem(source);
                return;
            }
        }
    }
}
