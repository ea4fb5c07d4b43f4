package hms.model.met.radiation.bristowcampbell;

/**
 * The radiation methods computed on RadiationMethod: Bristow-Campbell at the subbasins and
 * on a grid (the met model's shortwave methods of those names), and the other short-wave and
 * long-wave methods of the met model, by the names of its ShortwaveMethod and LongwaveMethod.
 */
public enum RadiationMethodType {
    BRISTOW_CAMPBELL,
    GRIDDED_BRISTOW_CAMPBELL,
    HARGREAVES,
    FAO_56_SORTWAVE,
    GRIDDED_HARGREAVES,
    GAGE_SHORTWAVE,
    GRID_SHORTWAVE,
    INTERPOLATED_SHORTWAVE,
    FAO_56_LONGWAVE,
    SATTERLUND,
    STEFAN_BOLTZMANN_LONGWAVE,
    GAGE_LONGWAVE,
    GRID_LONGWAVE,
    INTERPOLATED_LONGWAVE
}
