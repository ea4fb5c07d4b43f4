/*
 * Collects the inputs for a ScenarioRunner.
 */
package hms.terrain;

import hms.geo.Forcing;
import hms.grid.FloatRaster;

public class ScenarioRunnerBuilder {
    
    FloatRaster terrain;
    
    Forcing forcing;
    
    int julianDay;
    
    String outputPath;

    public ScenarioRunnerBuilder withTerrain(FloatRaster terrain) {
        this.terrain = terrain;
        return this;
    }

    public ScenarioRunnerBuilder withForcing(Forcing forcing) {
        this.forcing = forcing;
        return this;
    }

    public ScenarioRunnerBuilder withJulianDay(int julianDay) {
        this.julianDay = julianDay;
        return this;
    }

    public ScenarioRunnerBuilder withOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    /**
     * Nothing is checked: an unset terrain or forcing stays null until the calculator uses it, and
     * an unset Julian day is 0.
     */
    public ScenarioRunner build() {
        return new ScenarioRunner(this);
    }
    
}
