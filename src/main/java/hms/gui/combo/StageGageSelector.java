package hms.gui.combo;

import hms.model.data.GageType;

/**
 * The stage gage chooser of a reservoir tailwater (a GageListCombo): "--None--" and the project's
 * gages of the type; no gage reads back as null.
 */
@SuppressWarnings("serial")
public class StageGageSelector extends GageListCombo {

    public StageGageSelector(GageType type) {
        super(type);
    }

    /** The selected gage, or null for "--None--". */
    @Override
    public String getSelectedValue() {
        return getValue();
    }
}
