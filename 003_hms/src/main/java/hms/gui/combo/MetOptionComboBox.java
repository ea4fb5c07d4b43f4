/*
 * Offers the display names of every MetOption except UNDEFINED and converts the selected text back
 * to a MetOption.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.method.MetOption;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class MetOptionComboBox extends SearchableComboBox<String> {

    public MetOptionComboBox() {
        String [] optionNames = Arrays.stream(MetOption.values())
                .filter(type -> ! type.equals(MetOption.UNDEFINED))
                .map(MetOption::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(optionNames));
    }

    /**
     * The selected label text is passed unchanged to fromInternalString.
     */
    public MetOption selectedMetOption() {
        return MetOption.fromInternalString(selectedValue());
    }

}
