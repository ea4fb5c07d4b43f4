package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.mesh.DiscretizationType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Choice of a Clark time-area method: the default curve or a user-specified one. The items are
 * the methods' names as the subbasin rows hold them (DiscretizationType.toString), so the cell's
 * value is selected when editing starts.
 */
@SuppressWarnings("serial")
public class TimeAreaComboBox extends SearchableComboBox {

    public TimeAreaComboBox() {
        String[] values = Arrays.stream(DiscretizationType.values()).map(DiscretizationType::toString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(values));
    }
}
