/*
 * Offers every SnowMethod except UNDEFINED by display name, in declaration order, and converts the
 * selected text back through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.SnowMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class SnowMethodComboBox extends SearchableComboBox<String> {

    public SnowMethodComboBox() {
        // Dropping UNDEFINED keeps it out of the choices the user can pick.
        String [] methodNames = Arrays.stream(SnowMethod.values())
                .filter(type -> ! type.equals(SnowMethod.UNDEFINED))
                .map(SnowMethod::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(methodNames));
    }

    public SnowMethod selectedSnowMethod() {
        return SnowMethod.fromDisplayName(selectedValue());
    }

}
