/*
 * Contract for adjusters that rescale raster data, with a switch that turns them off.
 */
package hms.model.met.frequency;

import hms.grid.FloatRaster;

public interface GridAdjuster {
    /**
     * Adjust the data contained in the FloatRaster and return a new, adjusted FloatRaster.
     * @param aFloatRaster the source data
     * @return the adjusted raster
     */
    public FloatRaster adjust(FloatRaster aFloatRaster);

    /**
     * Turns the adjuster off; isEnabled reports the current state.
     */
    public void disable();

    public boolean isEnabled();
}
