package hms.model.met.radiation.bristowcampbell;

/**
 * The shortwave radiation methods computed in this package: Bristow-Campbell at the subbasins and
 * on a grid (the met model's shortwave methods of those names).
 */
public enum RadiationMethodType {
    BRISTOW_CAMPBELL,
    GRIDDED_BRISTOW_CAMPBELL
}
