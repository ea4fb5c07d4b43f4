/*
 * Lists SnowModel display names with NONE forced to the top and UNDEFINED left out, then maps the
 * selected text back through fromDisplayName.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.snow.SnowModel;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

public class SnowModelComboBox extends SearchableComboBox<String> {

    public SnowModelComboBox() {
        List<String> snowNames = Arrays.stream(SnowModel.values())
                .filter(type -> (!type.equals(SnowModel.UNDEFINED) && ! type.equals(SnowModel.NONE)))
                .map(SnowModel::getDisplayName)
                .collect(Collectors.toList());
        // "None" always comes first
        snowNames.add(0, SnowModel.NONE.getDisplayName());
        setModel(new DefaultComboBoxModel<>(snowNames.toArray(new String[0])));
    }

    public SnowModel selectedSnowModel() {
        return SnowModel.fromDisplayName(String.valueOf(getSelectedItem()));
    }

}
