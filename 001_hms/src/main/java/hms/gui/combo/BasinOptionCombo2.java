/*
 * Lists every BasinOption label in enum order and asks to select --None-- by default. getSelected
 * converts the selection back through fromLabel, and a null selection reaches it as the text null.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.BasinOption;

import java.util.Arrays;
import java.util.stream.Collectors;

public class BasinOptionCombo2 extends SearchableComboBox<String> {

    public BasinOptionCombo2() {
        setItems(Arrays
                .stream(BasinOption.values())
                .map(BasinOption::getLabel)
                .collect(Collectors.toList()));

        // Set default selection
        selectItem("--None--");
    }

    public BasinOption getSelected() {
        return BasinOption.fromLabel(String.valueOf(getSelectedItem()));
    }
}
