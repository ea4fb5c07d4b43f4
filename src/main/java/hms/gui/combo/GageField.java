package hms.gui.combo;

import hms.model.data.GageType;

/**
 * The gage field of an element editor: the gages of one type as {@link GageListCombo} lists
 * them; no gage reads back as null.
 */
@SuppressWarnings("serial")
public class GageField extends GageListCombo {

    public GageField(GageType type) {
        super(type);
    }
}
