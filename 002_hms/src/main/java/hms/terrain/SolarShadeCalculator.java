/*
 * Computes, for each daylight hour of one day, whether each cell of a terrain grid is in sunlight
 * or in terrain shadow. compute finds the grid's geographic centre and gets sunrise and sunset
 * hours there from Sol. For each hour it derives the sun's zenith and azimuth and calls
 * traceShadow per cell, which walks from the cell towards the sun over the elevation matrix.
 * Results go into one band per hour of a MutableShortRaster, and a "complete" event is fired once
 * all bands are set.
 */
package hms.terrain;

import hms.NativeLoader;
import hms.core.spatial.CoordinateTransformer;
import hms.geo.Forcing;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.MutableShortRaster;
import hms.grid.ShortRaster;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.SolarMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;

public class SolarShadeCalculator {
    
    private static final Logger log = Logger.getLogger(
            SolarShadeCalculator.class.getName());

    private final FloatRaster terrain;

    private final Forcing forcing;

    private final int julianDay;
    
    private final PropertyChangeSupport changeSupport;

    static {
        NativeLoader.load();
    }

    public SolarShadeCalculator(SolarShadeCalculatorBuilder builder) {
        this.terrain = builder.terrain;
        this.forcing = builder.forcing;
        this.julianDay = builder.julianDay;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static SolarShadeCalculatorBuilder builder() {
        return new SolarShadeCalculatorBuilder();
    }
    
    public ShortRaster compute() {
        Coordinate center;
        try (CoordinateTransformer toGeographic = CoordinateTransformer.builder()
                .from(terrain.getGrid().getCrs()).targetDefault().build()) {
            // The envelope centre, reprojected to the transformer's default target, gives one
            // latitude and longitude for every cell; y is read as latitude and x as longitude.
            center = toGeographic.transform(terrain.getEnvelope().centre());
        }
        double latitude = center.getY();
        double longitude = center.getX();
        GridDefinition grid = terrain.getGrid();
        int[] startStop = new int[2];
        startStop[0] = Sol.sunriseHour(julianDay, latitude, longitude);
        startStop[1] = Sol.sunsetHour(julianDay, latitude, longitude);
        // Both hours are included: sunrise 6 and sunset 18 give 13 bands, band 1 being hour 6.
        int timesteps = startStop[1] - startStop[0] + 1;
        MutableShortRaster output = MutableShortRaster.create(grid, timesteps);
        try {
            int nx = grid.getNx();
            int ny = grid.getNy();
            // No-data cells are set to 0, so they fall below the 0.1 threshold and count as empty
            // terrain.
            float[][] elevation = terrain.getBandMatrix(1);
            for (int j = 0; j < ny; j++) {
                for (int i = 0; i < nx; i++) {
                    if (Float.compare(elevation[j][i], terrain.getNoDataValue())
                             == 0) {
                        elevation[j][i] = 0f;
                    }
                }
            }
            double dx = grid.getDx();
            double dy = grid.getDy();
            double forcingFactor = forcing.getRadiationScale();
            int hour = startStop[0];
            for (int band = 1; band <= timesteps; band++) {
                short[][] shadeGrid = new short[ny][nx];
                // Hour angle in radians, 0 at hour 12 and π/12 per hour; hour 15 gives π/4 and
                // hour 9 gives −π/4.
                double H = (hour - 12) * Math.PI / 12;
                // Declination depends only on the day, so every band gets the same value.
                double D = Sol.declination(SolarMethod.HANDBOOK_OF_HYDROLOGY, this.julianDay);
                double z = Sol.zenith(H, D, latitude);
                double a = Sol.azimuth(H, D, latitude);
                for (int i = 0; i < nx; i++) {
                    for (int j = 0; j < ny; j++) {
                        double shade = 0.0;
                        // A cell is traced only while the sun is above the horizon (zenith below
                        // π/2) and its scaled elevation is above 0.1; every other cell stores 0.
                        if (z < Math.PI / 2 && elevation[j][i] * forcingFactor > 0.1) {
                            // traceShadow returns 1.0 for lit, 0.0 for blocked, or −1.0 if it
                            // caught an exception, which is stored as −10000 alongside 10000 and
                            // 0.
                            shade = traceShadow(j, i, nx, ny, latitude, z, a,
                                    julianDay, dx, dy, elevation, forcingFactor);
                        }
                        // shade fraction stored scaled by 10000
                        shadeGrid[j][i] = (short) (shade * 10000);
                    }
                }
                output.setBand(shadeGrid, band);
                hour++;
            }
        } catch (Exception ex) {
            log.warning(ex::getMessage);
            throw new IllegalStateException(ex);
        } finally {
            // Prints to standard output rather than the logger when FINE logging is enabled,
            // whether or not compute failed.
            if (log.isLoggable(Level.FINE)) {
                System.out.println("Finished Julian " + this.julianDay);
            }
        }
        changeSupport.firePropertyChange("complete", 0, 1);
        return output;
    }

    // Steps from the cell towards the sun until the terrain blocks the ray (0.0)
    // or the ray leaves the grid or reaches empty terrain (1.0).
    private double traceShadow(int row, int col, int nx, int ny,
                               double latitude, double zenith, double azimuth, 
                               int julianDay, double dx, double dy, 
                               float[][] elevation, double forcingFactor) {
        // −1.0 means undecided; the loop runs until the value becomes 0.0 or 1.0, and it stays
        // −1.0 only if an exception is caught.
        double shade = -1.0;
        try {
            int ctr = 0;
            int direction = 0;
            // A zenith this close to 0 puts the sun almost overhead, so the cell is taken as lit
            // without tracing.
            if (zenith < 0.001) return 1.0;
            // Rewrites the azimuth as an angle in grid terms, wrapped into 0..2π; azimuth π gives
            // 3π/2.
            double rotatedIncidentAngle = 2 * Math.PI - (azimuth - Math.PI / 2);
            if (rotatedIncidentAngle < 0) rotatedIncidentAngle += 2 * Math.PI;
            if (rotatedIncidentAngle > 2 * Math.PI) rotatedIncidentAngle -= 2 * Math.PI;
            // Picks the axis the ray moves along faster. Direction 0 steps one row per iteration
            // and moves cos/|sin| columns; direction 1 steps one column and moves sin/|cos| rows.
            // At 3π/2, |sin| is 1 and |cos| is 0, so rows are stepped. Because one axis advances a
            // full cell each step, the walk leaves the grid after at most ny or nx steps.
            if (Math.abs(Math.sin(rotatedIncidentAngle)) < (Math.abs(Math.cos(rotatedIncidentAngle)))) {
                direction = 1;
            }
            while (shade < -0.1) {
                ctr++;
                int ym;
                int yd;
                double yp;
                double xp;
                int xm;
                int xd;
                if (direction == 0) {
                    if (rotatedIncidentAngle > Math.PI) ym = row + ctr;
                    else ym = row - ctr;
                    yd = ym;
                    yp = ym;
                    xp = col + (ctr / Math.abs(Math.sin(rotatedIncidentAngle))) * Math.cos(rotatedIncidentAngle);
                    xm = (int) Math.round(xp);
                    // xd is the column on the other side of xp from xm, used for interpolation: xp
                    // 4.3 rounds to 4 and takes 5, while xp 3.7 rounds to 4 and keeps 3.
                    xd = xm - 1;
                    if (Math.abs(xp - xd) > 1) {
                        xd = xm + 1;
                    }
                } else {
                    if (rotatedIncidentAngle < Math.PI / 2 || rotatedIncidentAngle > Math.PI * 3 / 2) {
                        xm = col + ctr;
                    } else {
                        xm = col - ctr;
                    }
                    xd = xm;
                    xp = xm;
                    yp = row - (ctr / Math.abs(Math.cos(rotatedIncidentAngle))) * Math.sin(rotatedIncidentAngle);
                    ym = (int) Math.round(yp);
                    // Same neighbour choice for rows when columns are stepped.
                    yd = ym - 1;
                    if (Math.abs(yp - yd) > 1) {
                        yd = ym + 1;
                    }
                }
                // A ray that leaves the grid without being blocked counts as lit.
                if (ym < 0 || ym >= ny || xm < 0 || xm >= nx) {
                    shade = 1.0;
                } else {
                    // A neighbour off the grid falls back to the main cell, so the interpolation
                    // uses one value.
                    if (yd < 0 || yd >= ny) yd = ym;
                    if (xd < 0 || xd >= nx) xd = xm;
                    double e1 = elevation[ym][xm] * forcingFactor;
                    double e2 = elevation[yd][xd] * forcingFactor;
                    // If both samples are below 0.1 they count as empty terrain and the trace ends
                    // as lit; if only one is, the other's height is used for both.
                    if (e1 < 0.1 && e2 < 0.1) {
                        shade = 1.0;
                    } else {
                        if (e1 < 0.1) e1 = e2;
                        if (e2 < 0.1) e2 = e1;
                        // pm and the second square root are the ground distances from the ray
                        // point to the two cells, and flux interpolates linearly between e1 and e2
                        // by them. Distances 3 and 7 to heights 100 and 110 give 103.
                        double pm = Math.sqrt(Math.pow(((xp - xm)) * dx, 2) + Math.pow((yp - ym) * dy, 2));
                        double flux = e1 + pm * (e2 - e1) / (Math.sqrt(Math.pow(((xp - xd)) * dx, 2) + Math.pow((yp - yd) * dy, 2)) + pm);
                        double dist = Math.sqrt(Math.pow((xp - col) * dx, 2) + Math.pow((yp - row) * dy, 2));
                        // Over horizontal distance dist the ray rises dist/tan(zenith); at zenith
                        // π/4 it rises as much as it travels. Terrain above the ray here blocks
                        // the sun and ends the trace at 0.0; otherwise the walk continues.
                        if (flux > elevation[row][col] * forcingFactor + dist / Math.tan(zenith)) {
                            shade = 0.0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e, e::getMessage);
        }
        return shade;
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
