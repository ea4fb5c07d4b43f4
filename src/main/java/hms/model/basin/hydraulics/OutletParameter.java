package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.ParameterKey;
import hms.util.DataTimeUtil;

/**
 * The per-opening parameters of an outlet structure; a change of one reaches OutletListener's
 * matching callback. The internal name is written in the basin file, which OutletStructure reads
 * back without blanks.
 */
public enum OutletParameter implements ParameterKey {
    OPENING_WIDTH("Opening Width"),
    OPENING_HEIGHT("Opening Height"),
    SILL_ELEVATION("Sill Elevation"),
    ORIFICE_COEFFICIENT("Orifice Coefficient"),
    WEIR_COEFFICIENT("Weir Coefficient");

    private final String internalName;

    OutletParameter(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getOrderIndex() {
        return ordinal();
    }

    @Override
    public String getDisplayName(boolean includeCategoryName) {
        return Messages.getString("OutletTower_" + DataTimeUtil.removeBlanks(internalName));
    }
}
