package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParamRange;
import hms.UnitConverter;
import hms.model.basin.erosion.ErosionMethod;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterKey;

/**
 * This enum mirrors DebrisFlow2T5Parameter but has its own message keys and category. A change to
 * one enum's conversion or lookup logic needs the same change in the other.
 */
public enum DebrisFlowParameter implements ParameterKey, UnitConverter {

    /**
     * Exponent used relate flow to sediment concentration.
     */
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "ELADF_ConcentrationExponent_DK", 6),
    /**
     * Relative effect of past fires on sediment eroded. (dimensionless)
     */
    FIRE_FACTOR("Fire Factor", "ELADF_FireFactor_DK", 3),
    /**
     * Flow (L3/T) that will cause erosion to begin.
     */
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "ELADF_FlowThreshold_DK", 5),
    /**
     * Percent of the catchment that has burned on average. Range: 0-100 (dimensionless)
     */
    PERCENT_BURN("Percent Burn", "ELADF_PercentBurn_DK", 4),

    /**
     * Only this constant is rescaled by convertToEnglish and convertToMetric.
     */
    RELIEF_RATIO("Relief Ratio", "ELADF_ReliefRatio_DK", 2),

    /**
     * Multiplier to account for difference between measured location and entire basin.
     * Typically a value between 0 and 1 (dimensionless)
     */
    TRANSPOSITION_FACTOR("Transposition Factor", "ELADF_TranspositionFactor_DK", 1),
    /**
     * A particular gradation curve
     */
    GRADATION_CURVE("Gradation Curve Name", "ELADF_GradationCurve_DK", 7),
    /**
     * Errors/uninitialized lookup
     */
    UNDEFINED("Undefined", "ELADF_Undefined", -1);

    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;


    DebrisFlowParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // fromNoBlanksName compares against this value, ignoring case.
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
    public int getOrderIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean addSubcomponent) {
        // The category prefix is added only when addSubcomponent is true.
        return ((addSubcomponent) ? getDataGroup().getName() + " - " : "").concat(Messages.getString(_displayStringKey));
    }

    @Override
    public ModelCategory getDataGroup() {
        return ErosionMethod.LA_DEBRIS_FLOW;
    }

    /**
     * Returns UNDEFINED for a null, unknown or blank-mismatched name, so callers must test for
     * UNDEFINED rather than null.
     */
    public static DebrisFlowParameter fromNoBlanksName(String noBlanksName) {
        for (DebrisFlowParameter param : values()) {
            if (param.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
                return param;
            }

        }
        return UNDEFINED;
    }

    // Unit system 1 is English, 2 is metric.
    @Override
    public HecDouble convertToEnglish(ParamRange src) {
        HecDouble result = new HecDouble(src.getValue());
        // The value is rescaled only for RELIEF_RATIO given in system 2. Any other unit system
        // falls through unchanged.
        if (src.getUnitSystem() != 1 && src.getParameter().equals(RELIEF_RATIO)) {
            // Have a ratio of meter/kilometer to convert.
            double d = src.getValue().value();
            int l = src.getValue().precision();
            // Getting here means converting from metric to english:
            if (src.getUnitSystem() == 2) {
                // Units are meter/kilometer => convert to feet/mile.
                double feetPerMeter = 3.280839895013123;
                double milesPerKilometer = 0.621371192237334;
                // For example, 1 m/km becomes about 5.28 ft/mi.
                d = d * feetPerMeter / milesPerKilometer;
                // Precision rises by one here and again in convertToMetric.
                l += 1;
                result.set(d, l);
            }
        }
        return result;

    }

    @Override
    public HecDouble convertToMetric(ParamRange src) {
        HecDouble result = new HecDouble(src.getValue());
        if (src.getUnitSystem() != 2 && src.getParameter().equals(RELIEF_RATIO)) {
            // Have a ratio of feet/mile to convert.
            double d = src.getValue().value();
            int l = src.getValue().precision();
            // Getting here means converting from english to metric:
            if (src.getUnitSystem() == 1) {
                // Units are feet/mile=> convert to meter/kilometer.
                double meterPerFoot = 0.3048;
                double kilometerPerMile = 1.609344;
                // For example, 5.28 ft/mi becomes exactly 1.0 m/km.
                d = d * meterPerFoot / kilometerPerMile;
                l += 1;
                result.set(d, l);
            }
        }
        return result;
    }
}
