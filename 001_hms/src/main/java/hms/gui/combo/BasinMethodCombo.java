/*
 * Lists every BasinMethod label in enum order and asks to select --None--. getSelected maps the
 * selected item back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.canopy.BasinMethod;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Combo box containing list of {@link BasinMethod} options
 *
 */
public class BasinMethodCombo extends SearchableComboBox<String> {

    public BasinMethodCombo() {
        setItems(Arrays
                .stream(BasinMethod.values())
                .map(BasinMethod::getLabel)
                .collect(Collectors.toList()));

        // Set default selection
        selectItem("--None--");
    }

    public BasinMethod getSelected() {
        // String.valueOf passes the text null to fromLabel when nothing is selected.
        return BasinMethod.fromLabel(String.valueOf(getSelectedItem()));
    }
}
