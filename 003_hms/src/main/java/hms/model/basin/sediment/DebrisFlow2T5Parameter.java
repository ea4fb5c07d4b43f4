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
 * Each constant carries a display name, a message key and an order index. UNDEFINED has index -1
 * and is what a failed name lookup returns.
 */
public enum DebrisFlow2T5Parameter implements ParameterKey, UnitConverter {

    /**
     * Exponent used relate flow to sediment concentration.
     */
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "ELA2T5_ConcentrationExponent_DK", 6),
    /**
     * Relative effect of past fires on sediment eroded. (dimensionless)
     */
    FIRE_FACTOR("Fire Factor", "ELA2T5_FireFactor_DK", 3),
    /**
     * Flow (L3/T) that will cause erosion to begin.
     */
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "ELA2T5_FlowThreshold_DK", 5),
    /**
     * Percent of the catchment that has burned on average. Range: 0-100 (dimensionless)
     */
    PERCENT_BURN("Percent Burn", "ELA2T5_PercentBurn_DK", 4),

    /**
     * RELIEF_RATIO is the only constant whose value the unit conversions below change.
     */
    RELIEF_RATIO("Relief Ratio", "ELA2T5_ReliefRatio_DK", 2),

    /**
     * Multiplier to account for difference between measured location and entire basin.
     * Typically a value between 0 and 1. (dimensionless)
     */
    TRANSPOSITION_FACTOR("Transposition Factor", "ELA2T5_TranspositionFactor_DK", 1),
    /**
     * A particular gradation curve
     */
    GRADATION_CURVE("Gradation Curve Name", "ELA2TF_GradationCurve_DK", 7),
    /**
     * Errors/uninitialized lookup
     */
    UNDEFINED("Undefined", "ELA2T5_Undefined", -1);

    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;


    DebrisFlow2T5Parameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Derived once from the internal name. fromNoBlanksName matches against this value, so
        // renaming a constant's internal name changes which saved names resolve to it.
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
        // With addSubcomponent the category name and " - " come before the localized label;
        // otherwise only the label is returned.
        return ((addSubcomponent) ? getDataGroup().getName() + " - " : "").concat(Messages.getString(_displayStringKey));
    }

    @Override
    public ModelCategory getDataGroup() {
        return ErosionMethod.LA_DEBRIS_FLOW_2T5;
    }

    /**
     * Matching ignores case and never returns null. An unknown name or a null argument yields
     * UNDEFINED.
     */
    public static DebrisFlow2T5Parameter fromNoBlanksName(String noBlanksName) {
        for (DebrisFlow2T5Parameter param : values()) {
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
        // Other parameters, and unit systems other than 1 or 2, are returned with the source value
        // unchanged.
        if (src.getUnitSystem() != 1 && src.getParameter().equals(RELIEF_RATIO)) {
            // Have a ratio of meter/kilometer to convert.
            double d = src.getValue().value();
            int l = src.getValue().precision();
            // Getting here means converting from metric to english:
            if (src.getUnitSystem() == 2) {
                // Units are meter/kilometer => convert to feet/mile.
                double feetPerMeter = 3.280839895013123;
                double milesPerKilometer = 0.621371192237334;
                // For example, 1 m/km times 3.2808 and divided by 0.62137 gives about 5.28 ft/mi.
                d = d * feetPerMeter / milesPerKilometer;
                // Both conversion directions add one to the precision, so a round trip ends two
                // higher than it started.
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
                // For example, 5.28 ft/mi times 0.3048 and divided by 1.609344 gives 1.0 m/km,
                // which reverses the English conversion.
                d = d * meterPerFoot / kilometerPerMile;
                l += 1;
                result.set(d, l);
            }
        }
        return result;
    }
}
