package hms.gui.reservoir.guidecurve;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.reservoir.GuideCurveType;

import java.util.List;

/**
 * View box to display the different available {@link GuideCurveType}.
 * The string passed to the box should be consistent with the display name of the enumeration
 * returned by {@link GuideCurveType#getDisplayName}.
 */
@SuppressWarnings("serial")
class GuideCurveTypeBox extends SearchableComboBox<String> {

    public GuideCurveTypeBox() {
        // The list holds only the elevation and storage display names, with no blank entry.
        // GuideCurvePanel maps the selected name back to a type through GuideCurveType.forName.
        setItems(createItems());
    }

    /**
     * Create the default box items without the blank option.
     * @return the different available guide curve type available
     */
    private List<String> createItems() {
        return List.of(GuideCurveType.ELEVATION.getDisplayName(), GuideCurveType.STORAGE.getDisplayName());
    }
}
