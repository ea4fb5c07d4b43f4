/*
 * Lists the parameters a non-level dam top exposes and converts the overflow coefficient between
 * unit systems; UNDEFINED has an empty display key and the index -1.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.model.ComponentType;
import hms.model.MethodCategory;

public enum NonLevelDamTopParameterType implements hms.model.NamedElement, hms.UnitConvertible {
    OVERFLOW_COEFFICIENT("Overflow Coefficient", "NonLevelCoefficientKey", 0),
    UNDEFINED("Undefined", "", -1);
    
    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    private NonLevelDamTopParameterType(String internalName, String displayStringKey, int index) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = index;
        // _noBlanksName is the internal name with its blanks removed.
        _noBlanksName = hms.util.DataTimeUtil.removeBlanks(internalName);
    }
    
    @Override
    public String getInternalName() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean prependCategory) {
        // With prependCategory, the category name and a dash come before the localized name.
        String prefix = prependCategory ? getCategory().getDisplayName() + " - " : "";
        return prefix.concat(hms.Messages.getString(_displayStringKey));
    }

    @Override
    public MethodCategory getCategory() {
        return ComponentType.CONTROL_STRUCTURE;
    }
    

    @Override
    public HecDouble toDisplayUnits(hms.ParamRange value) {
        HecDouble dbl = new HecDouble(value.getValue());
        // For unit system 2, the coefficient is divided by the square root of 0.3048, keeping its
        // precision; 3.0 becomes about 5.434.
        if (value.getUnitSystem() == 2 && value.getParameterType().equals(OVERFLOW_COEFFICIENT)) {
            double newVal = value.doubleValue();
            int precision = value.getValue().precision();
            // 0.3048 metres per foot
            dbl.set(newVal / Math.sqrt(0.3048), precision);
        }
        return dbl;
    }

    @Override
    public HecDouble toBaseUnits(hms.ParamRange value) {
        HecDouble dbl = new HecDouble(value.getValue());
        // For unit system 1, the coefficient is multiplied by the same root, so 5.434 returns to
        // about 3.0; every other case returns an unchanged copy.
        if (value.getUnitSystem() == 1 && value.getParameterType().equals(OVERFLOW_COEFFICIENT)) {
            double newVal = value.doubleValue();
            int precision = value.getValue().precision();
            dbl.set(newVal * Math.sqrt(0.3048), precision);
        }
        return dbl;
    }
}
