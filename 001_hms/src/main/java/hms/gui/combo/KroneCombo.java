/*
 * Offers two TransportPotentialMethod labels, NONE and then KRONE_PARTHENAIDES. There is no
 * mapping from the selected text back to an enum value.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment2.TransportPotentialMethod;

import java.util.List;

public class KroneCombo extends SearchableComboBox<String> {

    /** Combo box containing list of {@link TransportPotentialMethod} options
     *
     */
    public KroneCombo() {
        setItems(options());
    }

    /**
     * The order of this list is the display order.
     */
    private List<String> options() {
        return List.of(
                TransportPotentialMethod.NONE.getLabel(),
                TransportPotentialMethod.KRONE_PARTHENAIDES.getLabel());
    }
}
