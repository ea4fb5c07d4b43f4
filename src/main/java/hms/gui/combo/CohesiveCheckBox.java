package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.SedimentKind;

import java.util.Arrays;

/**
 * Choice of a basin's sediment transport function, shown by label (the sediment editor maps the
 * selected label back with SedimentKind.fromLabel). UNSPECIFIED is only what a failed lookup
 * gives, so it is not offered.
 */
public class CohesiveCheckBox extends SearchableComboBox<String> {
    public CohesiveCheckBox() {
        super();
        setItems(Arrays.stream(SedimentKind.values())
                .filter(kind -> kind != SedimentKind.UNSPECIFIED)
                .map(SedimentKind::getLabel)
                .toList());
        selectItem(defaultItem);
    }
}
