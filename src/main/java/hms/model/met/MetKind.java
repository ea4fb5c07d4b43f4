package hms.model.met;

/**
 * The met components, one per method a met model chooses; methods update their elements only for
 * the kinds asked for.
 */
public enum MetKind {
    PRECIPITATION,
    TEMPERATURE,
    SHORTWAVE_RADIATION,
    LONGWAVE_RADIATION,
    WIND_SPEED,
    PRESSURE,
    DEW_POINT,
    SNOWMELT,
    EVAPOTRANSPIRATION
}
