package hms.gui.combo;

import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * The tailwater method chooser of a reservoir outlet: the display names of the methods for the
 * main or the auxiliary tailwater. It reads back the chosen method, and remembers the name it was
 * loaded with (setValue) so isModified tells whether the user picked another.
 */
@SuppressWarnings("serial")
public class TailwaterMethodCombo extends JComboBox<String> {

    private static final TailwaterMethod[] METHODS = {TailwaterMethod.NONE, TailwaterMethod.OUTFLOW,
            TailwaterMethod.TOTAL_DS_FLOW, TailwaterMethod.SPECIFIED_STAGE, TailwaterMethod.FIXED_STAGE};

    private Object original;

    public TailwaterMethodCombo(TailwaterLocation location) {
        for (TailwaterMethod method : METHODS) {
            addItem(method.getDisplayKey(location));
        }
    }

    /** Selects the method with this display name as the loaded one. */
    public void setValue(String displayName) {
        setSelectedItem(displayName);
        original = getSelectedItem();
    }

    /** Selects the item as the loaded one (as setValue). */
    public void selectItem(Object item) {
        setValue(item == null ? null : item.toString());
    }

    /** The chosen method; NONE when the selection names none. */
    public TailwaterMethod getValue() {
        Object item = getSelectedItem();
        return TailwaterMethod.fromDisplayName(item == null ? null : item.toString());
    }

    public boolean isModified() {
        return !Objects.equals(original, getSelectedItem());
    }
}
