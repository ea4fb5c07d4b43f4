package hms.terrain.raster;

import hms.grid.DoubleRaster;
import hms.grid.extent.RasterClipper;

import org.locationtech.jts.geom.Envelope;

/**
 * Raster value operations, reached through the single constant {@link #DEFAULT}.
 */
public enum ValueUtil {
    DEFAULT;

    /**
     * Cuts the window of the envelope out of a raster, keeping its cell size and CRS. An envelope
     * that is not wholly inside the raster gives the raster back unchanged.
     */
    public DoubleRaster clip(DoubleRaster raster, Envelope envelope) {
        return RasterClipper.clipDouble(raster, envelope);
    }
}
