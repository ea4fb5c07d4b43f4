/*
 * Raises or lowers a base elevation raster along vector features, one layer of features after
 * another, and returns the final raster. recondition reads the base grid, and for each
 * ReconditionerLayer it loads the layer's geometries, reprojects them to the grid's CRS and hands
 * them to a TerrainBurner with the terrain produced by the previous layer. A shared cumulative
 * mask narrows after each layer, so later layers' masked edits skip cells inside earlier layers'
 * buffer zones. Each burner's progress is rescaled into one overall percentage and fired as
 * "progress" events to listeners added through addListener.
 */
package hms.terrain;

import hms.NativeLoader;
import hms.core.GeometryConverter;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.codec.GeometryRasterizer;
import hms.a.e.raster.RasterSource;
import hms.core.spatial.CoordinateTransformer;
import hms.attribute.store.FeatureSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class ElevationReconditioner {
    
    private final static Logger log;
    
    static {
        NativeLoader.load();
        log = Logger.getLogger(ElevationReconditioner.class.getName());
    }
    
    private final String basePath;
    
    /**
     * Elements are cast to ReconditionerLayer in recondition, so any other type throws
     * ClassCastException; list order is the burning order.
     */
    private final List layers;
    
    private final PropertyChangeSupport changeSupport;

    ElevationReconditioner(ElevationReconditionerBuilder builder) {
        this.basePath = builder.basePath;
        this.layers = builder.layers;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ElevationReconditionerBuilder builder() {
        return new ElevationReconditionerBuilder();
    }
    
    public FloatRaster recondition() {
        // Stays null when layers is empty, and recondition then returns that null.
        FloatRaster recondition = null;
        try (RasterSource source = RasterSource.open(basePath)) {
            FloatRaster terrain = source.toFloatGrid();
            double noDataValue = source.noDataValue();
            GridDefinition grid = terrain.getGrid();
            int nx = grid.getNx();
            int ny = grid.getNy();
            String crs = grid.getCrs();
            FloatRaster workingTerrain = terrain;
            // One byte per cell; 1 lets later burners apply their masked edits there, and it
            // starts open everywhere.
            byte[] cumulativeMask = new byte[nx * ny];
            Arrays.fill(cumulativeMask, (byte) 1);
            int size = layers.size();
            // Each layer owns an equal share of the 0–100 progress range; with 4 layers divisor is
            // 0.25.
            double divisor = 1.0 / size;
            int layerIndex = 0;
            for (Object lObj : layers) {
                ReconditionerLayer layer = (ReconditionerLayer) lObj;
                FeatureSource featureSource = FeatureSource.newBuilder()
                        .setPath(layer.getPath())
                        .build();
                List geometries = featureSource.getGeometries();
                List polygons = new ArrayList();
                // Each geometry is replaced by the pieces splitIntoRings returns, and all pieces
                // are joined into one collection for the burner.
                geometries.forEach(g -> {
                    Geometry gg = (Geometry) g;
                    List g_ = GeometryConverter.splitIntoRings(gg);
                    polygons.addAll(g_);
                });
                GeometryFactory gf = new GeometryFactory();
                Geometry geometry = gf.buildGeometry(polygons);
                String wkt = featureSource.getSpatialReferenceWkt();
                // The transformer is closed right after reprojecting, before burning starts.
                try (CoordinateTransformer transformer = CoordinateTransformer.builder()
                        .withSourceWkt(wkt)
                        .withTargetCrs(crs)
                        .build()) {
                    geometry = transformer.transform(geometry);
                }
                // The layer's count becomes the burner's buffer steps, its lower bound the total
                // depth and its upper bound the final depth.
                TerrainBurner burner = TerrainBurner.builder()
                        .withTerrain(workingTerrain)
                        .withMask(cumulativeMask)
                        .withNoDataValue(noDataValue)
                        .withGeometry(geometry)
                        .withBufferSteps(layer.getCount())
                        .withTotalDepth(layer.getLowerBound())
                        .withFinalDepth(layer.getUpperBound())
                        .build();
                // Start of this layer within the overall range: with 4 layers, layer index 2
                // starts at 50, so a burner report of 40 is fired as 60.
                double previousPct = layerIndex * divisor * 100;
                burner.addListener((PropertyChangeEvent event) -> {
                    double currentPct = (Double) event.getNewValue();
                    double scaledPct = currentPct * divisor + previousPct;
                    changeSupport.firePropertyChange("progress", null, scaledPct);
                });
                // The result becomes the input terrain of the next layer.
                recondition = burner.burn();
                workingTerrain = recondition;
                // Cells in this layer's buffer mask become 0 in the cumulative mask by
                // intersecting with its inverse, and they stay closed for every later layer.
                byte[] bufferMask = burner.getBufferMask();
                byte[] invertedBufferMask = GeometryRasterizer.invert(bufferMask);
                cumulativeMask = GeometryRasterizer.intersect(cumulativeMask, invertedBufferMask);
                layerIndex++;
            }
        } catch (IOException ex) {
            log.log(Level.SEVERE, ex, ex::getMessage);
            throw new UncheckedIOException(ex);
        }
        return recondition;
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
