/*
 * Offers the labels of three ClearWaterMethod values, clear water, Kumbhakar and
 * Richardson-Zaki, in that fixed order. There is no mapping from the selection back to an enum
 * value.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ClearWaterMethod;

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
                ClearWaterMethod.CLEAR_WATER.getLabel(),
                ClearWaterMethod.KUMBHAKAR.getLabel(),
                ClearWaterMethod.RICHARDSON_ZAKI.getLabel());
    }
}
