package hms.gui.combo;

import hms.model.basin.hydraulics.GateMethod;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * The gate method chooser of a spillway's gate: the names of the gate methods. It remembers the
 * name it was loaded with (setInitialValue) so isModified tells whether the user picked another.
 */
@SuppressWarnings("serial")
public class GateMethodCombo extends JComboBox<String> {

    private Object original;

    public GateMethodCombo() {
        for (GateMethod method : GateMethod.values()) {
            addItem(method.toString());
        }
    }

    /** Selects the method with this name as the loaded one; null selects NONE. */
    public void setInitialValue(String method) {
        setSelectedItem(GateMethod.of(method).toString());
        original = getSelectedItem();
    }

    /** The name of the chosen method. */
    public String getSelectedValue() {
        Object item = getSelectedItem();
        return item == null ? null : item.toString();
    }

    public boolean isModified() {
        return !Objects.equals(original, getSelectedItem());
    }
}
