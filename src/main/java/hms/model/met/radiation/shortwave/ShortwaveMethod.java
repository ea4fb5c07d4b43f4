package hms.model.met.radiation.shortwave;

/**
 * The shortwave radiation method of a met model.
 */
public enum ShortwaveMethod {
    BRISTOW_CAMPBELL,
    FAO_56_SORTWAVE,
    GAGE_SHORTWAVE,
    GRIDDED_BRISTOW_CAMPBELL,
    GRIDDED_HARGREAVES,
    GRID_SHORTWAVE,
    HARGREAVES,
    INTERPOLATED_SHORTWAVE,
    REDUCED_SOLAR_CONSTANT,
    SHAPIRO_SHORTWAVE,
    NO_SHORTWAVE
}
