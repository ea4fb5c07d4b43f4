package hms.geo;

/**
 * What drives a terrain shading computation: getRadiationScale is the factor that puts the
 * terrain's elevation values in the grid's horizontal units before they are compared with
 * distances along the sun's rays.
 */
public interface Forcing {

    double getRadiationScale();
}
