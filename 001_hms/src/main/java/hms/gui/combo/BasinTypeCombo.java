/*
 * Lists ModelType labels with NONE first, then every other value except UNDEFINED in enum order.
 * getSelected maps the selection back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.snow.ModelType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of {@link ModelType} options
 *
 */
public class BasinTypeCombo extends SearchableComboBox<String> {

    public BasinTypeCombo () {
        List<String> types = Arrays
                .stream(ModelType.values())
                .filter(s -> !s.equals(ModelType.UNDEFINED) && !s.equals(ModelType.NONE))
                .map(ModelType::getLabel)
                .collect(Collectors.toList());
        // NONE is filtered out of the stream and put back at index 0, so it leads the list and
        // becomes the first selection, wherever it is declared.
        types.add(0, ModelType.NONE.getLabel());
        setModel(new DefaultComboBoxModel<>(types.toArray(new String[0])));
    }

    public ModelType getSelected() {
        return ModelType.fromLabel(String.valueOf(getSelectedItem()));
    }
}
