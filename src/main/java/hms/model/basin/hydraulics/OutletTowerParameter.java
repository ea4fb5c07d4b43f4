package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.ParameterKey;
import hms.util.DataTimeUtil;

/**
 * The parameters of an outlet tower as a whole (its levels have OutletParameter): the base
 * orifice's discharge coefficient and area, the base elevation, the tower's cross-section area and
 * the hydraulic conductivity of its seepage. The internal name is written in the basin file;
 * fromKey takes a key read back (blanks removed). UNDEFINED stands for any other key.
 */
public enum OutletTowerParameter implements ParameterKey {
    BASE_ORIFICE_COEFFICIENT("Base Orifice Coefficient", 0),
    BASE_ORIFICE_AREA("Base Orifice Area", 1),
    BASE_ELEVATION("Base Elevation", 2),
    CROSS_SECTION_AREA("Cross Section Area", 3),
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", 4),
    UNDEFINED("Undefined", -1);

    private final String internalName;
    private final String noBlanksName;
    private final int orderIndex;

    OutletTowerParameter(String internalName, int orderIndex) {
        this.internalName = internalName;
        this.noBlanksName = DataTimeUtil.removeBlanks(internalName);
        this.orderIndex = orderIndex;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    public String getDisplayName(boolean includeCategoryName) {
        return Messages.getString("OutletTower_" + noBlanksName);
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The parameter whose name, with or without blanks, is the key, ignoring case; else UNDEFINED. */
    public static OutletTowerParameter fromKey(String key) {
        String text = key == null ? "" : DataTimeUtil.removeBlanks(key);
        for (OutletTowerParameter parameter : values()) {
            if (parameter != UNDEFINED && parameter.noBlanksName.equalsIgnoreCase(text)) {
                return parameter;
            }
        }
        return UNDEFINED;
    }
}
