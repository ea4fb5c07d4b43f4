package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.SedimentKind;

import java.util.ArrayList;
import java.util.List;

/**
 * The sediment transport potential methods, by their names. A channel's sediment properties
 * (withNone) may also route no sediment and are offered None first; a subbasin's erosion is
 * offered the methods only.
 */
@SuppressWarnings("serial")
public class SedimentKindComboBox extends SearchableComboBox<String> {

    public SedimentKindComboBox(boolean withNone) {
        List<String> names = new ArrayList<>();
        for (SedimentKind kind : SedimentKind.values()) {
            if (kind != SedimentKind.UNSPECIFIED && (withNone || kind != SedimentKind.NONE)) {
                names.add(kind.getName());
            }
        }
        setItems(names);
    }
}
