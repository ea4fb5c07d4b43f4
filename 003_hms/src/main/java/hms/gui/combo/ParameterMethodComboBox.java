/*
 * Shows every ParameterMethod display name and converts the chosen text back to a ParameterMethod
 * through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.parameter.ParameterMethod;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ParameterMethodComboBox extends SearchableComboBox<String> {
    public ParameterMethodComboBox() {
        super();
        setItems(Arrays.stream(ParameterMethod.values()).map(ParameterMethod::getDisplayName).collect(Collectors.toList()));
        // Starts on the SearchableComboBox defaultItem.
        selectItem(defaultItem);
    }

    public ParameterMethod selectedParameterMethod() {
        // String.valueOf turns a null selection into the text "null" before the lookup.
        return ParameterMethod.fromDisplayName(String.valueOf(getSelectedItem()));
    }

}
