/*
 * Lists the four scale parameters of the gridded deficit-constant loss method, plus an UNDEFINED
 * fallback. Each constant holds an internal name, a blank-free form of that name, a message key
 * for its display text and an order index. fromName maps a stored blank-free name back to a
 * constant.
 */
package hms.model.basin.greenampt;

import hms.Messages;
import hms.model.MethodCategory;
import hms.util.DataTimeUtil;
import hms.model.ComponentType;
import hms.model.NamedElement;

public enum DeficitScale implements NamedElement {

    INITIAL_DEFICIT_SCALE("Initial Deficit Scale", "GridDCInitialDeficitScaleKey", 0),
    MAXIMUM_DEFICIT_SCALE("Maximum Deficit Scale", "GridDCMaximumDeficitScaleKey", 1),
    PERCOLATION_RATE_SCALE("Percolation Rate Scale", "GridDCPercRateScaleKey", 2),
    IMPERVIOUS_AREA_SCALE("Impervious Area Scale", "GridDCImperviousScaleKey", 3),
    /**
     * The fallback that fromName returns; its index is -1, outside the 0 to 3 order of the real
     * scales.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;

    private String _noBlanksName;

    private String _displayStringKey;

    private int _orderIndex;

    DeficitScale(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // The blank-free name is worked out once here and is what fromName compares against.
        _noBlanksName = DataTimeUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean displayFullName) {
        // The full form puts the localized "LGD_Name" text and " - " before the scale's own
        // localized text.
        String displayName = "";
        if (displayFullName) {
            displayName = Messages.getString("LGD_Name") + " - ";
        }
        displayName = displayName.concat(Messages.getString(_displayStringKey));
        return displayName;
    }

    @Override
    public MethodCategory getCategory() {
        // Every constant, UNDEFINED included, reports the gridded deficit-constant method as its
        // category.
        return LossMethodType.GRIDDED_DEFICIT_CONSTANT.getCategory();
    }

    /**
     * Get Deficit Scale Type using a non-blank name
     */
    public static DeficitScale fromName(String noBlanksName) {
        // Linear, case-insensitive search; no match, including a null argument, returns UNDEFINED
        // rather than null.
        for (DeficitScale deficitScale : DeficitScale.values()) {
            if (deficitScale.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
                return deficitScale;
            }
        }

        return UNDEFINED;
    }

}
