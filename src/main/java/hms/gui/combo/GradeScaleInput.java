package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ModelVersion;

import java.util.Arrays;

/**
 * Choice of the basin's sediment grade scale, shown by the ModelVersion labels; the sediment
 * editor maps the selected label back to the version.
 */
public class GradeScaleInput extends SearchableComboBox<String> {
    public GradeScaleInput() {
        super();
        setItems(Arrays.stream(ModelVersion.values()).map(ModelVersion::getLabel).toList());
        selectItem(defaultItem);
    }
}
