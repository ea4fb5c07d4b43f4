/*
 * Enumerates the kinds of paired data. Each constant carries a display name, a default parameter
 * name and the concrete PairedData class that the factories in PairedData instantiate for it.
 * fromName turns a stored name back into a constant and accepts two alternative names.
 * getFunctionType maps each kind to the hms.ObjectType used for it in the model. Several kinds
 * share TableData or PatternData as their class, so the constant, not the class, is what tells
 * them apart.
 */
package hms.model.data;

/**
 * Identifier for the type of paired data object. See also {@link PairedData}.
 */
public enum PairedDataType
        implements ValueTyped {
    /**
     * Each constant supplies its display name, which toString returns and fromName matches, its
     * default parameter from StringUtil, and its implementing class.
     */
    AREA_REDUCTION_FACTOR("Area-Reduction Factor", DataComparators.areaReductionFactorParameter(),
            TableData.class),
    ATI_COLDRATE("ATI-Cold Rate", DataComparators.atiColdRateParameter(),
            TableData.class),
    ATI_MELTRATE("ATI-Melt Rate", DataComparators.atiMeltRateParameter(),
            TableData.class),
    DAILY_ELEVATION_PATTERN("Daily Elevation Pattern", DataComparators.dailyElevationPatternParameter(),
            DailyElevationPatternData.class),
    DIAMETER_PERCENT_TABLE("Diameter-Percent Finer", DataComparators.diameterPercentParameter(),
            TableData.class),
    DISTANCE_ELEVATION_TABLE("Distance-Elevation", DataComparators.distanceElevationParameter(),
            TableData.class),
    ELEVATION_AREA_TABLE("Elevation-Area", DataComparators.elevationAreaParameter(),
            TableData.class),
    ELEVATION_CONVEYANCE_TABLE("Elevation-Conveyance", DataComparators.elevationConveyanceParameter(),
            TableData.class),
    ELEVATION_EVAPORATION("Elevation-Percent Evaporation", DataComparators.elevationEvaporationParameter(),
            TableData.class),
    ELEVATION_STORAGE_TABLE("Elevation-Storage", DataComparators.elevationStorageParameter(),
            TableData.class),
    ELEVATION_PERIMETER_TABLE("Elevation-Wetted Perimiter", DataComparators.elevationPerimeterParameter(),
            TableData.class),
    ELEVATION_WIDTH_TABLE("Elevation-Width", DataComparators.elevationWidthParameter(),
            TableData.class),
    @Deprecated GROUNDMELT_PATTERN("Groundmelt Pattern", DataComparators.groundmeltPatternParameter(),
            PatternData.class),
    INFLOW_DIVERSION_TABLE("Inflow-Diversion", DataComparators.inflowDiversionParameter(),
            TableData.class),
    INFLOW_LAG_TABLE("Inflow-Lag", DataComparators.inflowLagParameter(),
            TableData.class),
    OUTFLOW_K_TABLE("Outflow-K", DataComparators.outflowKParameter(),
            TableData.class),
    PERCENT_PATTERN("Percent Pattern", DataComparators.percentPatternParameter(),
            PatternData.class),
    DURATION_PRECIP("Duration-Precipitation", DataComparators.durationPrecipParameter(),
            TableData.class),
    PRECIP_EVAPORATION("Precipitation-Percent Evaporation", DataComparators.precipEvaporationParameter(),
            TableData.class),
    PERCENT_TABLE("Percent Graph", DataComparators.percentTableParameter(),
            TableData.class),
    PROBABILITY_DISTRIBUTION("Probability Distribution", DataComparators.probabilityDistributionParameter(),
            TableData.class),
    STAGE_FLOW_TABLE("Stage-Flow", DataComparators.stageFlowParameter(),
            TableData.class),
    STORAGE_OUTFLOW_TABLE("Storage-Outflow", DataComparators.storageOutflowParameter(),
            TableData.class),
    STORAGE_PATTERN("Storage Pattern", DataComparators.storagePatternParameter(),
            PatternData.class),
    ELEVATION_PATTERN("Elevation Pattern", "ELEVATION PATTERN", PatternData.class),
    TEMPERATURE_EVAPORATION("Temperature-Potential Evaporation", DataComparators.temperatureEvaporationParameter(),
            TableData.class),
    UHG_TABLE("Unit Hydrograph", DataComparators.unitHydrographParameter(),
            JunctionData.class),

    /**
     * The two parameter-value kinds share the same default parameter, so getDefaultParameter
     * cannot tell them apart; only their implementing classes differ.
     */
    PARAMETER_VALUE("Parameter Value", "PARAMETER VALUE", ParameterValueData.class),
    PARAMETER_VALUE_PATTERN("Parameter Value Pattern", "PARAMETER VALUE", ParameterValuePatternData.class),
    /**
     * UNKNOWN_PD is the fallback of fromName. It has an empty default parameter and no class, so
     * PairedData.create and copyOf cannot build an object for it.
     */
    UNKNOWN_PD("Unknown", "", null);

    /**
     * The plain English term for the paired data type.
     */
    private String _name;
    /**
     * The default parameter name.
     */
    private String _defaultParameter;

    /**
     * This is null only for UNKNOWN_PD; callers that dereference it must rule that constant out
     * first.
     */
    private final Class<? extends PairedData> pairedDataClass;

    PairedDataType(String name, String param, Class<? extends PairedData> pairedDataClass) {
        this._name = name;
        this._defaultParameter = param;
        this.pairedDataClass = pairedDataClass;
    }

    public Class<? extends PairedData> getPairedDataClass(){
      return this.pairedDataClass;
    }

    /**
     * Every constant reports rank 1; the value does not vary by kind.
     */
    @Override
    public int getDefaultRank() {
        return 1;
    }

    public String getDefaultParameter() {
        return _defaultParameter;
    }

    /**
     * Returns the display name rather than the constant name, so fromName matches strings such as
     * "Stage-Flow", not "STAGE_FLOW_TABLE".
     */
    @Override
    public String toString() {
        return _name;
    }

    /**
     * Display names are matched first, ignoring case, so "stage-flow" yields STAGE_FLOW_TABLE; the
     * aliases are tried only when none matches. A null name passes through the loop, because
     * equalsIgnoreCase(null) is false, and then throws NullPointerException at the alias check.
     */
    public static PairedDataType fromName(String name) {
        for (PairedDataType type : values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // The aliases also ignore case: "s-graph" maps to PERCENT_TABLE and "meltrate pattern" to
        // PERCENT_PATTERN.
        if (name.equalsIgnoreCase("s-graph")) {
            return PERCENT_TABLE;
        } else if (name.equalsIgnoreCase("meltrate pattern")) {
            return PERCENT_PATTERN;
        }
        // Any other unmatched name gives UNKNOWN_PD, so callers never receive null from this
        // method.
        return UNKNOWN_PD;
    }

    /**
     * Returns UNDEFINED for kinds that have no matching object type; a null argument throws
     * NullPointerException when the switch evaluates it.
     */
    public static hms.ObjectType getFunctionType(PairedDataType pairedDataType) {
        // Because the result starts as UNDEFINED, a kind missing from the switch, which has no
        // default branch, still maps to UNDEFINED.
        hms.ObjectType result = hms.ObjectType.UNDEFINED;
        switch(pairedDataType) {
            case STORAGE_OUTFLOW_TABLE:
                result = hms.ObjectType.SD_FUNCTION;
                break;
            case ELEVATION_STORAGE_TABLE:
                result = hms.ObjectType.ES_FUNCTION;
                break;
            case ELEVATION_AREA_TABLE:
                result = hms.ObjectType.EA_FUNCTION;
                break;
            case ELEVATION_PERIMETER_TABLE:
                result = hms.ObjectType.EWP_FUNCTION;
                break;
            case ELEVATION_WIDTH_TABLE:
                result = hms.ObjectType.EW_FUNCTION;
                break;
            case STAGE_FLOW_TABLE:
                result = hms.ObjectType.ED_FUNCTION;
                break;
            case UHG_TABLE:
                result = hms.ObjectType.UH_CURVES;
                break;
            case PERCENT_TABLE:
                result = hms.ObjectType.SG_CURVES;
                break;
            case DISTANCE_ELEVATION_TABLE:
                result = hms.ObjectType.CROSS_SECTIONS;
                break;
            case INFLOW_LAG_TABLE:
                result = hms.ObjectType.INFLOW_LAG_FUNCTION;
                break;
            case OUTFLOW_K_TABLE:
                result = hms.ObjectType.OUTFLOW_K_FUNCTION;
                break;
            case INFLOW_DIVERSION_TABLE:
                result = hms.ObjectType.ID_FUNCTION;
                break;
            case DIAMETER_PERCENT_TABLE:
                result = hms.ObjectType.DP_FUNCTION;
                break;
            case AREA_REDUCTION_FACTOR:
                result = hms.ObjectType.AR_FUNCTION;
                break;
            case DURATION_PRECIP:
                result = hms.ObjectType.DURP_FUNCTION;
                break;
            case ATI_MELTRATE:
                result = hms.ObjectType.ATI_MELTRATE;
                break;
            case ATI_COLDRATE:
                result = hms.ObjectType.ATI_COLDRATE;
                break;
            case GROUNDMELT_PATTERN:
                result = hms.ObjectType.GROUNDMELT_PATTERN;
                break;
            case PARAMETER_VALUE_PATTERN:
                result = hms.ObjectType.PARAMETER_VALUE_PATTERN;
                break;
            case PERCENT_PATTERN:
                result = hms.ObjectType.PERCENT_PATTERN;
                break;
            case STORAGE_PATTERN:
                result = hms.ObjectType.STORAGE_PATTERN;
                break;
            case ELEVATION_PATTERN:
                result = hms.ObjectType.ELEVATION_PATTERN;
                break;
            case DAILY_ELEVATION_PATTERN:
                result = hms.ObjectType.DAILY_ELEVATION_PATTERN;
                break;
            case PROBABILITY_DISTRIBUTION:
                result = hms.ObjectType.PROBABILITY_DISTRIBUTION;
                break;
            case PARAMETER_VALUE:
                result = hms.ObjectType.PARAMETER_VALUE_SAMPLE;
                break;
            // These kinds are listed explicitly, so every constant appears in the switch; they
            // keep the UNDEFINED result.
            case ELEVATION_CONVEYANCE_TABLE:
            case ELEVATION_EVAPORATION:
            case PRECIP_EVAPORATION:
            case TEMPERATURE_EVAPORATION:
            case UNKNOWN_PD:
                result = hms.ObjectType.UNDEFINED;
                break;
        }
        return result;
    }
}
