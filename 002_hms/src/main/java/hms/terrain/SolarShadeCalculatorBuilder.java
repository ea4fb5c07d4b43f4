/*
 * Collects terrain, forcing and Julian day for a SolarShadeCalculator.
 */
package hms.terrain;

import hms.geo.Forcing;
import hms.grid.FloatRaster;

public class SolarShadeCalculatorBuilder {

    FloatRaster terrain;
    
    Forcing forcing;
    
    int julianDay;

    public SolarShadeCalculatorBuilder withTerrain(FloatRaster terrain) {
        this.terrain = terrain;
        return this;
    }

    public SolarShadeCalculatorBuilder withForcing(Forcing forcing) {
        this.forcing = forcing;
        return this;
    }

    public SolarShadeCalculatorBuilder withJulianDay(int julianDay) {
        this.julianDay = julianDay;
        return this;
    }

    /**
     * No inputs are checked; unset fields stay null or 0.
     */
    public SolarShadeCalculator build() {
        return new SolarShadeCalculator(this);
    }
    
}
