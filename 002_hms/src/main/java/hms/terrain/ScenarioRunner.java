/*
 * Runs one solar shading scenario: run builds a SolarShadeCalculator from the terrain, forcing and
 * Julian day, computes the hourly shade bands and writes them through TiffWriter to outputPath.
 * Events fired by the calculator are passed on through this runner's own PropertyChangeSupport, so
 * listeners added here receive them. They must be added before run is called.
 */
package hms.terrain;

import hms.geo.Forcing;
import hms.grid.FloatRaster;
import hms.grid.ShortRaster;
import hms.a.e.raster.TiffWriter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ScenarioRunner {
    
    private final FloatRaster terrain;
    
    private final Forcing forcing;
    
    private final int julianDay;
    
    private final String outputPath;
    
    private final PropertyChangeSupport changeSupport;

    public ScenarioRunner(ScenarioRunnerBuilder builder) {
        this.terrain = builder.terrain;
        this.forcing = builder.forcing;
        this.julianDay = builder.julianDay;
        this.outputPath = builder.outputPath;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ScenarioRunnerBuilder builder() {
        return new ScenarioRunnerBuilder();
    }
    
    public void run() {
        SolarShadeCalculator calculator = SolarShadeCalculator.builder()
                .withTerrain(terrain)
                .withForcing(forcing)
                .withJulianDay(julianDay)
                .build();
        // firePropertyChange(PropertyChangeEvent) re-sends each event unchanged, so its source is
        // still the calculator.
        calculator.addListener(changeSupport::firePropertyChange);
        ShortRaster raster = calculator.compute();
        // The try block closes the writer after writing, even if write throws.
        try (TiffWriter writer = TiffWriter.create(outputPath)) {
            writer.write(raster);
        }
    }

    public int getJulianDay() {
        return julianDay;
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
