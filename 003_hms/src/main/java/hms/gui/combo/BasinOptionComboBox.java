/*
 * Fills a searchable combo box with the display name of every BasinOption value, in declaration
 * order, with no typed accessor for the selection.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.BasinOption;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class BasinOptionComboBox extends SearchableComboBox<String> {

    public BasinOptionComboBox() {
        String [] optionNames = Arrays.stream(BasinOption.values())
                .map(BasinOption::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(optionNames));
    }

}
