/*
 * Offers the labels of three HinderedSettlingVelocity values, clear water, Kumbhakar and
 * Richardson-Zaki, in that fixed order. There is no mapping from the selection back to an enum
 * value.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment2.HinderedSettlingVelocity;

import java.util.List;

/** Combo box containing list of sediment transport options
 *
 */
public class SedimentTransportCombo extends SearchableComboBox<String> {

    public SedimentTransportCombo() {
        setItems(methodLabels());
    }

    private List<String> methodLabels() {
        return List.of(
                HinderedSettlingVelocity.CLEAR_WATER.getLabel(),
                HinderedSettlingVelocity.KUMBHAKAR.getLabel(),
                HinderedSettlingVelocity.RICHARDSON_ZAKI.getLabel());
    }
}
