package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParamRange;
import hms.UnitConvertible;
import hms.model.ParameterKey;
import hms.util.DataTimeUtil;

/**
 * The per-opening parameters of an outlet structure; a change of one reaches OutletListener's
 * matching callback. The internal name is written in the basin file, which OutletStructure reads
 * back without blanks.
 */
public enum OutletParameter implements ParameterKey, UnitConvertible {
    OPENING_WIDTH("Opening Width"),
    OPENING_HEIGHT("Opening Height"),
    SILL_ELEVATION("Sill Elevation"),
    ORIFICE_COEFFICIENT("Orifice Coefficient"),
    /** C of Q = C L H^1.5 goes with sqrt(g): FT^0.5/S = M^0.5/S * sqrt(32.174 / 9.80665) (1.811). */
    WEIR_COEFFICIENT("Weir Coefficient") {
        @Override
        public HecDouble toEnglishValue(ParamRange value) {
            return new HecDouble(value.value() * Math.sqrt(HydraulicStructure.G_EN / HydraulicStructure.G_SI));
        }

        @Override
        public HecDouble toMetricValue(ParamRange value) {
            return new HecDouble(value.value() / Math.sqrt(HydraulicStructure.G_EN / HydraulicStructure.G_SI));
        }
    };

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
