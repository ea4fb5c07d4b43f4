/*
 * Shows every WetDryType display name, starts on the inherited defaultItem, and reads the choice
 * back as a WetDryType or as a wet-and-dry flag.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.condition.WetDryType;

import java.util.Arrays;
import java.util.stream.Collectors;

public class WetDryComboBox extends SearchableComboBox<String> {

    public WetDryComboBox() {
        super();
        setItems(Arrays.stream(WetDryType.values()).map(WetDryType::getDisplayName).collect(Collectors.toList()));
        // Starts on the SearchableComboBox defaultItem.
        selectItem(defaultItem);
    }
    public WetDryType selectedWetDry(){
        return WetDryType.fromDisplayName(String.valueOf(getSelectedItem()));
    }
    /**
     * True only when the selected text looks up to WET_AND_DRY.
     */
    public boolean isWetAndDry() {
        return selectedWetDry() == WetDryType.WET_AND_DRY;
    }

}
