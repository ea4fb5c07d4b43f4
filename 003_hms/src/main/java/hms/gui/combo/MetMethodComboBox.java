/*
 * Lists the display names of every MetMethod except UNKNOWN and maps the selected text back
 * through fromDisplayName; instances come only from the static create method, since the
 * constructor is private.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.method.MetMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class MetMethodComboBox extends SearchableComboBox<String> {

    private MetMethodComboBox() {
        String [] methodNames = Arrays.stream(MetMethod.values())
                .filter(type -> ! type.equals(MetMethod.UNKNOWN))
                .map(MetMethod::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(methodNames));
    }

    public static MetMethodComboBox create() {
        return new MetMethodComboBox();
    }

    public MetMethod selectedMetMethod() {
        return MetMethod.fromDisplayName(selectedValue());
    }

}
