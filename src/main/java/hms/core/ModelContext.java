package hms.core;

/**
 * The terrain a basin's grids are built from: the elevation file and the unit system of its
 * elevation values.
 */
public interface ModelContext {

    /** Path of the terrain (elevation) grid file. */
    String getTerrainFile();

    /** True when the elevations are in feet. */
    boolean hasEnglishElevation();

    /** True when the elevations are in metres. */
    boolean hasMetricElevation();
}
