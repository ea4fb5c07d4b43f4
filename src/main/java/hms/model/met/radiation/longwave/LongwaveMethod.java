package hms.model.met.radiation.longwave;

/**
 * The longwave radiation method of a met model.
 */
public enum LongwaveMethod {
    FAO_56_LONGWAVE,
    GAGE_LONGWAVE,
    GRID_LONGWAVE,
    INTERPOLATED_LONGWAVE,
    SATTERLUND,
    STEFAN_BOLTZMANN_LONGWAVE,
    NO_LONGWAVE
}
