// Replacement of an outside class (mil.army.usace.hec.vortex.geo.WktFactory), written from the
// project's own call (hms.model.forecast.ForecastImportJob): the coordinate system of the
// standard hydrologic grid (SHG) that forecast grids are resampled onto.
package mil.army.usace.hec.vortex.geo;

import hec.heclib.grid.AlbersInfo;

/**
 * Well-known texts of target coordinate systems.
 */
public final class WktFactory {

    private WktFactory() {
    }

    /**
     * The SHG: Albers equal-area conic on NAD83 in metres, the same system the store's Albers grid
     * headers carry.
     */
    public static String shg() {
        return new AlbersInfo().getSpatialReferenceSystem();
    }
}
