/*
 * Turns polygon features from a vector layer into grid cells. It opens the layer with GDAL/OGR,
 * picks features by an attribute field, clips a byte raster grid to each polygon's extent and
 * builds one GridCellComputer per polygon. The computers then run in parallel, and their cells are
 * gathered into one list, filtered by area and sorted. Progress events from the computers are
 * relayed to listeners as percentages. Native GDAL objects are released explicitly once their
 * values have been copied out.
 */
package hms.discretization;

import hms.NativeLoader;
import hms.core.GeometryConverter;
import hms.grid.ByteRaster;
import hms.grid.extent.RasterClipper;
import hms.a.e.raster.RasterSource;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Envelope;

import tech.units.indriya.unit.Units;

/**
 * Class to compute intersecting grid cells from a polygon layer.
 */
public class GridCellIntersector {
    static {
        // Runs when the class is initialised, so the native libraries are loaded before any GDAL
        // call here.
        NativeLoader.load();
    }

    /**
     * Package-private so the builder logs through the same logger.
     */
    static final Logger LOGGER = Logger.getLogger(GridCellIntersector.class.getName());

    private final Path sourcePath;
    private final String layerName;
    private final String attributeField;
    private final Set subbasinIds;
    private final Path gridPath;
    private final String targetCrs;
    private final double cellSize;
    private final double minimumArea;
    private final boolean useAreaWeighting;
    private final boolean verbose;
    private final PropertyChangeSupport changeSupport;
    /**
     * The two counters are shared by all computer threads and are atomic because progress
     * listeners fire from the parallel stream.
     */
    private final AtomicInteger finishedCount;
    private final AtomicInteger startedCount;

    GridCellIntersector(GridCellIntersectorBuilder builder) {
        this.sourcePath = builder.inputPath;
        this.layerName = builder.layerName;
        this.attributeField = builder.attributeField;
        this.subbasinIds = builder.subbasinIds;
        this.gridPath = builder.gridPath;
        this.targetCrs = builder.targetCrs;
        this.cellSize = builder.cellSize;
        this.minimumArea = builder.minimumArea;
        this.useAreaWeighting = builder.useAreaWeighting;
        this.verbose = builder.verbose;
        this.changeSupport = new PropertyChangeSupport(this);
        this.finishedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }

    public static GridCellIntersectorBuilder builder() { return new GridCellIntersectorBuilder(); }

    public List intersect() {
        // Returns an empty list when the grid raster cannot be read; other failures from GDAL or
        // the transformers propagate to the caller.
        Instant start = Instant.now();

        Object horizontalUnit = SpatialReferenceUtils.getHorizontalUnit(targetCrs);

        // Rejects any target CRS whose horizontal unit is not the metre, before any file is
        // opened.
        if (!horizontalUnit.equals(Units.METRE)) {
            throw new IllegalStateException("Target CRS horizontal units must be meters");
        }

        DataSource dataSource = ogr.Open(sourcePath.toString());
        Layer layer = dataSource.GetLayer(layerName);
        SpatialReference spatialRef = layer.GetSpatialRef();
        // The WKT is copied out so the native reference can be freed at once; it is reused for
        // every feature's transform and passed to each computer as the source SRS.
        String wkt = spatialRef.ExportToWkt();
        spatialRef.delete();

        ByteRaster grid;
        try {
            grid = loadGrid();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            dataSource.delete();
            return Collections.emptyList();
        }

        // Feature ids are gathered first, and the second pass fetches each feature by id with
        // GetFeature.
        List fids = new ArrayList();
        Feature feature = layer.GetNextFeature();

        // With a set, only features whose attribute field, read as a string, is in the set are
        // kept; a null set keeps every feature.
        if(subbasinIds != null) {
            while (feature != null) {
                String sbUid = feature.GetFieldAsString(attributeField);
                if(subbasinIds.contains(sbUid)) {
                    fids.add(feature.GetFID());
                }
                // Update reference
                feature = layer.GetNextFeature();
            }

        }else{
            // Loop through features and get their fids
            while(feature != null){
                // Add fid to list of fids
                fids.add(feature.GetFID());
                // Update reference
                feature = layer.GetNextFeature();
            }
        }

        // Create polygons out of the fids
        List gridComputers = new ArrayList();
        int totalSbCount = fids.size();

        fids.forEach((Consumer<Long>) featureId -> {
            // A clone is transformed into the grid's CRS only to find the extent for clipping. The
            // computer receives the untransformed geometry's WKB, the layer WKT and the clipped
            // grid rather than the whole raster.
            Feature subbasinFeature = layer.GetFeature(featureId);
            String subbasinId = subbasinFeature.GetFieldAsString(attributeField);
            Geometry geometry = subbasinFeature.GetGeometryRef();

            Geometry wgs84 = null;
            try (CoordinateTransformer transformer = CoordinateTransformer.builder().from(wkt)
                    .to(grid.getGrid().getCrs())
                    .build()){
                wgs84 = transformer.transform(geometry.Clone());
            }

            Envelope wgs84Extent = GeometryConverter.fromGdal(wgs84).getEnvelopeInternal();

            ByteRaster clipGrid = RasterClipper.clipByte(grid, wgs84Extent);

            gridComputers.add(GridCellComputer.builder()
                    .withSubbasinName(subbasinId)
                    .withWkb(geometry.ExportToWkb())
                    .withSourceSrs(wkt)
                    .withDiscretization(clipGrid)
                    .withTargetSrs(targetCrs)
                    .withCellSize(cellSize)
                    .withDetailed(useAreaWeighting)
                    .withMinLength(minimumArea)
                    .build());

            // The computer holds a WKB byte copy and the WKT string, so the native objects for
            // this feature can be freed here.
            subbasinFeature.delete();
            geometry.delete();
            wgs84.delete();
        });
        // All features have been read by this point, so the source is closed before the parallel
        // phase.
        dataSource.delete();

        // Filled from parallel threads
        List allCells = Collections.synchronizedList(new ArrayList());
        gridComputers.parallelStream().forEach((Consumer<GridCellComputer>) computer -> {
            computer.addPropertyChangeListener(evt -> {
                if(evt.getSource() instanceof GridCellComputer && evt.getPropertyName().equals("progress")){
                    // Each progress event advances both counters: with 4 polygons the first event
                    // reports 0 to 25 and the second 25 to 50, whichever computer sends it.
                    int oldValue = (int) (((float)startedCount.getAndIncrement() / (float)totalSbCount) * 100.0f);
                    int newValue = (int) (((float)finishedCount.incrementAndGet() / (float)totalSbCount) * 100.0f);
                    changeSupport.firePropertyChange("progress", oldValue, newValue);
                }
            });

            allCells.addAll(computer.computeGridCells());
        });

        Instant end = Instant.now();
        int numCells = allCells.size();

        LOGGER.info(() -> "Intersected " + numCells + " grid cells for " + totalSbCount + " subbains: " +
                Duration.between(start, end).toSeconds() + " seconds");

        // Cells whose area is not above minimumArea are dropped. The sorts are stable and chained,
        // so the last one ranks first and the result is ordered by id, then column, then row. For
        // example, cells (a, col 2), (a, col 1), (b, col 1) come out as a/1, a/2, b/1.
        return (List) allCells.stream()
                .filter(cell -> ((GridCell) cell).getArea() > minimumArea)
                .sorted(Comparator.comparing(GridCell::getRow))
                .sorted(Comparator.comparing(GridCell::getColumn))
                .sorted(Comparator.comparing(GridCell::getId))
                .collect(Collectors.toList());
    }

    private ByteRaster loadGrid() throws IOException {
        // The raster source is closed by try-with-resources once the byte grid has been produced.
        try (RasterSource src = RasterSource.open(gridPath.toString())){
            return src.toByteGrid();
        }
    }

    /**
     * Listeners receive the "progress" events fired during intersect, and these events arrive on
     * worker threads.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }
}
