/*
 * Shows every ConditionMethod display name and converts the chosen text back to a ConditionMethod
 * through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.condition.ConditionMethod;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ConditionMethodComboBox extends SearchableComboBox<String> {

    public ConditionMethodComboBox() {   
        super();
        setItems(Arrays.stream(ConditionMethod.values()).map(ConditionMethod::getDisplayName).collect(Collectors.toList()));
        // Starts on the SearchableComboBox defaultItem.
        selectItem(defaultItem);
    }

    public ConditionMethod selectedConditionMethod() {
        // String.valueOf turns a null selection into the text "null", so the lookup is handed that
        // text rather than null.
        return ConditionMethod.fromDisplayName(String.valueOf(getSelectedItem()));
        
    }

}
