/*
 * Measures a chosen set of reaches. generate reads the whole elevation raster into one grid, then
 * walks every feature of the reach layer through GDAL's OGR API. It keeps the features whose name
 * field is in the requested set and builds each one's statistics through a ReachDefinition.
 * Listeners added beforehand get a progress event as each matching reach is finished, and an empty
 * name set or an unreadable raster gives an empty list.
 */
package app.reach;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Geometry;

import hms.NativeLoader;
import hms.a.e.raster.RasterSource;
import hms.core.GeometryConverter;
import hms.grid.DoubleRaster;

/**
 * Computes the statistics (length, slope, relief, sinuosity) of the named reaches: each reach line
 * of the layer is read from the features database and measured over the elevation raster.
 * Progress events ("progress", 0 to 100) follow each reach.
 */
public class ReachGenerator {

    static {
        // Runs NativeLoader.load once, when the class is first initialized, before generate can
        // reach the ogr calls.
        NativeLoader.load();
    }

    private static final Logger LOGGER = Logger.getLogger(ReachGenerator.class.getName());

    private final String featuresPath;
    private final String rasterPath;
    private final Unit elevationUnits;
    private final String layerId;
    private final String statisticsId;
    private final Set<String> reachNames;
    private final SystemOfUnits systemOfUnits;
    /**
     * Source of the progress events; a listener must be added before generate runs to see them.
     */
    private final PropertyChangeSupport changeSupport;

    ReachGenerator(ReachGeneratorBuilder builder) {
        featuresPath = builder.featuresPath;
        rasterPath = builder.rasterPath;
        elevationUnits = builder.elevationUnits;
        layerId = builder.layerId;
        statisticsId = builder.statisticsId;
        reachNames = builder.reachNames;
        systemOfUnits = builder.systemOfUnits;
        changeSupport = new PropertyChangeSupport(this);
    }

    public static ReachGeneratorBuilder builder() {
        return new ReachGeneratorBuilder();
    }

    public List<Environment> generate() {
        List<Environment> reaches = new ArrayList<>();
        // Returns before opening the raster or the database when no names are asked for; this also
        // keeps total below from being zero in the percentage division.
        if (reachNames.isEmpty()) {
            return reaches;
        }
        DoubleRaster elevations;
        // Try-with-resources closes the raster source once the grid is obtained. A read failure is
        // logged as SEVERE and ends the call with an empty list.
        try (RasterSource source = RasterSource.open(rasterPath)) {
            elevations = source.toDoubleGrid();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            return reaches;
        }

        DataSource db = ogr.Open(featuresPath);
        Layer layer = db.GetLayer(layerId);
        // The layer's spatial reference is exported as WKT once and given to every reach
        // definition.
        String projection = layer.GetSpatialRef().ExportToWkt();
        int total = reachNames.size();
        int done = 0;
        Feature feature = layer.GetNextFeature();
        while (feature != null) {
            String name = feature.GetFieldAsString(statisticsId);
            if (reachNames.contains(name)) {
                Geometry geometry = GeometryConverter.fromGdal(feature.GetGeometryRef());
                reaches.add(ReachDefinition.builder()
                        .setFid(feature.GetFID())
                        .setName(name)
                        .setElevationSource(elevations)
                        .setElevationUnits(elevationUnits)
                        .setGeometry(geometry)
                        .setProjection(projection)
                        .setUnits(systemOfUnits)
                        .build()
                        .toReach());
                // Percent before and after this reach, by integer division. For example, with 3
                // names the events go 0 to 33, 33 to 66 and 66 to 100. PropertyChangeSupport drops
                // an event whose old and new values are equal, which happens when total exceeds
                // 100 and a step rounds to the same percent, such as 0 to 0 with 200 names.
                int old = done * 100 / total;
                done++;
                changeSupport.firePropertyChange("progress", old, done * 100 / total);
            }
            // delete frees the GDAL object behind each Java wrapper: each feature after it is
            // read, then the layer and the data source once the walk ends.
            feature.delete();
            feature = layer.GetNextFeature();
        }
        layer.delete();
        db.delete();
        return reaches;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }
}
