package hms.gui.combo;

import hms.model.basin.sediment.DepositionLimitMethod;
import hms.gui.widget.SearchableComboBox;

import java.util.ArrayList;
import java.util.List;

/** The deposition limit methods of a reach's sediment routing, by their shown names. */
@SuppressWarnings("serial")
public class DepositionLimitComboBox extends SearchableComboBox<String> {

    public DepositionLimitComboBox() {
        List<String> names = new ArrayList<>();
        for (DepositionLimitMethod method : DepositionLimitMethod.values()) {
            names.add(method.getDisplayName());
        }
        setItems(names);
    }
}
