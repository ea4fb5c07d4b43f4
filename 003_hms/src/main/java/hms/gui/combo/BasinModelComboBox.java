/*
 * Fills a searchable combo box with the display name of every BasinModel value, in declaration
 * order, with no typed accessor for the selection.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.option.BasinModel;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class BasinModelComboBox extends SearchableComboBox<String> {

    public BasinModelComboBox() {
        String [] modelNames = Arrays.stream(BasinModel.values())
                .map(BasinModel::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(modelNames));
    }

}
