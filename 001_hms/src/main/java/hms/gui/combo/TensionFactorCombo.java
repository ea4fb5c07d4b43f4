/*
 * Offers three tension-factor labels and maps the chosen label back to a TensionFactor through
 * fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.canopy.TensionFactor;

public class TensionFactorCombo extends SearchableComboBox<String> {

    public TensionFactorCombo() {
        addItem(TensionFactor.NONE.getLabel());
        addItem(TensionFactor.SIMPLE.getLabel());
        addItem(TensionFactor.DEFAULT_TENSION_FACTOR.getLabel());

        // Set default selection
        selectItem("--None--");
    }

    public TensionFactor getSelectedFactor() {
        // String.valueOf turns a null selection into the text null before the lookup.
        return TensionFactor.fromLabel(String.valueOf(getSelectedItem()));
    }
}
