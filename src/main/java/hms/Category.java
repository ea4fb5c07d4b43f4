package hms;

/** The kinds of nodes of the project explorer (and of element editor tabs). */
public enum Category {
    BASIN,
    CONTROL,
    DEPTH_AREA_ANALYSIS,
    DIVERSION,
    ENSEMBLE_ANALYSIS,
    FORECAST_ALTERNATIVE,
    FREQUENCY_ANALYSIS,
    FREQUENCY_ORDINATE,
    GAGE,
    GRID,
    JUNCTION,
    MET,
    OPTIMIZATION_TRIAL,
    PAIRED_DATA_TABLE,
    PRECIPITATION,
    REACH,
    RESERVOIR,
    RUN,
    SINK,
    SNOW,
    SOURCE,
    SUBBASIN,
    TERRAIN,
    TIME_WINDOW,
    TRIAL_PARAMETER,
    UNCERTAINTY_ANALYSIS,
    UNCERTAINTY_PARAMETER,
    /** A 2-D connection (boundary line) of a subbasin's 2-D flow area. */
    TWO_D_CONNECTION
}
