package hms;

/** What a change of the model is about: a kind of component (basin, gage, grid, table ...), or an editor's question or notice (CHANGED, MODIFIED_QUERY, APPLY ...). */
public enum ModelEvent implements TreeNodeData.Kind {
    AIR_PRESSURE_GAGE,
    AIR_PRESSURE_GRID,
    ALBEDO_GRID,
    ALTITUDE_GAGE,
    APPLY,
    AREA_REDUCTION_FACTOR,
    ASPECT_GRID,
    ATI_COLDRATE,
    ATI_MELTRATE,
    BASIN,
    BASIN_ELEMENT,
    CHANGED,
    CHECK_MODIFIED,
    COLD_CONTENT_ATI_GRID,
    COLD_CONTENT_GRID,
    COMPONENT,
    CONCENTRATION_GAGE,
    CONTROL,
    CROP_COEFFICIENT_GAGE,
    CROP_COEFFICIENT_GRID,
    DATA_MODIFIED,
    DEPTH_AREA,
    DIAMETER_PERCENT_TABLE,
    DISTANCE_ELEVATION_TABLE,
    DURATION_PRECIP,
    ELEMENT_DESCRIPTOR,
    ELEVATION_AREA_TABLE,
    ELEVATION_GRID,
    ELEVATION_PERIMETER_TABLE,
    ELEVATION_STORAGE_TABLE,
    ELEVATION_WIDTH_TABLE,
    ENERGY_GRID,
    ET_GAGE,
    FLOW_GAGE,
    FLOW_LENGTH_GRID,
    FORECAST,
    HUMIDITY_GAGE,
    HUMIDITY_GRID,
    IMPERVIOUS_AREA_GRID,
    INFLOW_DIVERSION_TABLE,
    INFLOW_LAG_TABLE,
    LIQUID_WATER_CONTENT_GRID,
    MELT_RATE_ATI_GRID,
    MET_MODEL,
    MODIFIED_QUERY,
    MOISTURE_DEFICIT_GRID,
    OUTFLOW_K_TABLE,
    PARAMETER_VALUE,
    PARAMETER_VALUE_PATTERN,
    PERCENT_GAGE,
    PERCENT_PATTERN,
    PERCENT_TABLE,
    PERCOLATION_RATE_GRID,
    PRECIPITATION_FREQUENCY_GRID,
    PRECIPITATION_GRID,
    PRECIP_GAGE,
    PROBABILITY_DISTRIBUTION,
    RADIATION_GRID,
    ROUGHNESS_GRID,
    RUN,
    SCS_CURVE_NUMBER_GRID,
    SEDIMENT_LOAD_GAGE,
    SLOPE_GRID,
    SNOW_DEPTH_GRID,
    SNOW_WATER_EQUIVALENT_GRID,
    SOLAR_RADIATION_GAGE,
    STAGE_FLOW_TABLE,
    STAGE_GAGE,
    STORAGE_CAPACITY_GRID,
    STORAGE_COEFFICIENT_GRID,
    STORAGE_OUTFLOW_TABLE,
    SUNSHINE_HOURS_GAGE,
    SWE_GAGE,
    TEMPERATURE_GAGE,
    TEMPERATURE_GRID,
    TRIAL,
    UHG_TABLE,
    WATER_CONTENT_GRID,
    WATER_POTENTIAL_GRID,
    WINDSPEED_GAGE,
    WIND_SPEED_GRID;

    /** Whether this is the given kind. */
    @Override
    public boolean includes(TreeNodeData.Kind other) {
        return this == other;
    }

    /** Whether this is the given kind. */
    public boolean matches(ModelEvent other) {
        return this == other;
    }

    /** The same test as {@link #matches}. */
    public boolean isType(ModelEvent other) {
        return this == other;
    }
}
