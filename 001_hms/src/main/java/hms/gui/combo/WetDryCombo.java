/*
 * Lists every WetDryMode label in enum order and asks to select --None--. getSelected maps the
 * selection back with fromLabel, and isWetAndDry reports whether that gives WET_AND_DRY.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.general.WetDryMode;

import java.util.Arrays;
import java.util.stream.Collectors;

public class WetDryCombo extends SearchableComboBox<String> {

    /** Combo box containing list of {@link WetDryMode} options
     *
     */
    public WetDryCombo() {
        setItems(Arrays
                .stream(WetDryMode.values())
                .map(WetDryMode::getLabel)
                .collect(Collectors.toList()));

        // Set default selection
        selectItem("--None--");
    }

    public WetDryMode getSelected() {
        return WetDryMode.fromLabel(String.valueOf(getSelectedItem()));
    }

    public boolean isWetAndDry() {
        // Comparing with == works because each enum constant has a single instance.
        return getSelected() == WetDryMode.WET_AND_DRY;
    }
}
