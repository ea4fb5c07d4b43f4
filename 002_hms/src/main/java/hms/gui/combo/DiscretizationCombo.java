/*
 * Offers one entry per DiscretizationType constant, in declaration order. The first entry's text
 * is replaced by a none-selection label, and selectedDiscretization maps the selected text back
 * through DiscretizationType.fromName.
 */
package hms.gui.combo;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.model.basin.type.DiscretizationType;

@SuppressWarnings("serial")
public class DiscretizationCombo extends SearchableComboBox {

    public DiscretizationCombo() {

        String[] values = Arrays.stream(DiscretizationType.values()).map(DiscretizationType::getDisplayName)
                .toArray(String[]::new);

        // Needs at least one constant; an empty enum would make this index out of range.
        values[0] = Messages.getString("discretization_none_selection");

        setModel(new DefaultComboBoxModel<>(values));

    }

    public DiscretizationType selectedDiscretization() {
        return DiscretizationType.fromName(String.valueOf(getSelectedItem()));
    }
}
