/*
 * Lists the labels of the sediment fall velocity methods in their declared order, leaving out
 * UNSPECIFIED, so the combo's selected item is a label string rather than a method constant.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.FallVelocityMethod;

import java.util.ArrayList;
import java.util.List;

/** The fall velocity methods of the basin's sediment, by their labels. */
@SuppressWarnings("serial")
public class FallVelocityInput extends SearchableComboBox<String> {

    public FallVelocityInput() {
        List<String> labels = new ArrayList<>();
        for (FallVelocityMethod method : FallVelocityMethod.values()) {
            // If UNSPECIFIED were the only constant, the combo would get an empty list.
            if (method != FallVelocityMethod.UNSPECIFIED) {
                labels.add(method.getLabel());
            }
        }
        setItems(labels);
    }
}
