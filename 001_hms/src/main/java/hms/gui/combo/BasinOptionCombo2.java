/*
 * Lists every BasinOption label in enum order and asks to select --None-- by default. getSelected
 * converts the selection back through fromLabel, and a null selection reaches it as the text null.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.canopy.BasinMethod;

import java.util.Arrays;
import java.util.stream.Collectors;

public class BasinOptionCombo2 extends SearchableComboBox<String> {

    public BasinOptionCombo2() {
        setItems(Arrays
                .stream(BasinMethod.values())
                .map(BasinMethod::getLabel)
                .collect(Collectors.toList()));

        // Set default selection
        selectItem("--None--");
    }

    public BasinMethod getSelected() {
        return BasinMethod.fromLabel(String.valueOf(getSelectedItem()));
    }
}
