package hms.model.met.dewpoint;

/**
 * The dew point (humidity) method of a met model; 001 GriddedSnowModel calls it humidity.HumidityMethod.
 */
public enum DewPointMethod {
    GAGE_HUMIDITY,
    GRIDDED_DEW_POINT,
    NO_DEW_POINT
}
