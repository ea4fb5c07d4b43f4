package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.erosion.ErosionMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The erosion methods of a subbasin, by their shown names. UNSPECIFIED is not offered; selecting
 * it clears the selection.
 */
@SuppressWarnings("serial")
public class ErosionMethodCombo extends SearchableComboBox<String> {

    public ErosionMethodCombo() {
        List<String> names = new ArrayList<>();
        for (ErosionMethod method : ErosionMethod.values()) {
            if (method != ErosionMethod.UNSPECIFIED) {
                names.add(method.getDisplayName());
            }
        }
        setItems(names);
    }

    public void setSelectedMethod(ErosionMethod method) {
        setValue(method == null || method == ErosionMethod.UNSPECIFIED ? null : method.getDisplayName());
    }

    /** The selected method; UNSPECIFIED with none selected. */
    public ErosionMethod getSelectedMethod() {
        String name = getValue();
        for (ErosionMethod method : ErosionMethod.values()) {
            if (method.getDisplayName().equals(name)) {
                return method;
            }
        }
        return ErosionMethod.UNSPECIFIED;
    }
}
