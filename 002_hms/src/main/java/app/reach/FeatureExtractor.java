/*
 * Reads subbasin polygons from a GDAL vector source, computes a SubbasinRecord for each one from
 * elevation, flow-direction and optional stream-bin rasters, and writes four derived geometry
 * layers back into the same source. extract first scans the layer for matching FIDs and loads each
 * raster whole, once. It then clips the rasters to each polygon's bounding box to build a
 * SubbasinFeature, and releases the layer and source before any statistics are computed. The
 * features are turned into records on a parallel stream while progress events are relayed to
 * listeners, and the cached flowpath and centroid geometries are then gathered and written out.
 * The two atomic counters are shared by every worker thread of that parallel phase.
 */
package app.reach;

import hms.core.GeometryConverter;
import hms.grid.ByteRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.extent.RasterClipper;
import hms.a.e.raster.RasterSource;
import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.LongKeyedValue;
import hms.attribute.store.StringKeyedValue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Extract subbasin features from the feature database
 * and clip the input rasters to each subbasin.
 */
public class FeatureExtractor {

    static {
        // Native GDAL libraries must be loaded before any ogr call in extract runs, so loading
        // happens once when the class is initialised.
        hms.NativeLoader.load();
    }

    private static final Logger logger = Logger.getLogger(
            FeatureExtractor.class.getName()
    );

    private final String featuresPath;
    private final String layerId;
    private final String subbasinFieldId;

    private final String elevationPath;
    private final Unit elevationUnits;

    private final String flowDirectionPath;

    private final String streamBinPath;

    /**
     * A null or empty set selects every feature in the layer; otherwise its elements are matched
     * against FIDs as Long values.
     */
    private final Set subbasinIds;

    private final SystemOfUnits targetUnits;

    private final PropertyChangeSupport propertySupport;

    /**
     * Incremented once per progress event, from whichever worker thread fires it; neither counter
     * is reset by extract.
     */
    private final AtomicInteger finishedCount;

    /**
     * Supplies the lower bound of each reported percentage range; atomic because listeners run on
     * parallel worker threads.
     */
    private final AtomicInteger startedCount;

    /**
     * Values are copied by reference, so the ID set given to the builder is the same object read
     * during extract.
     */
    FeatureExtractor(FeatureExtractorBuilder builder) {
        this.featuresPath = builder.featuresPath;
        this.layerId = builder.subbasinLayerId;
        this.subbasinFieldId = builder.subbasinFieldId;
        this.elevationPath = builder.elevationPath;
        this.elevationUnits = builder.elevationUnits;
        this.flowDirectionPath = builder.flowDirectionPath;
        this.streamBinPath = builder.streamBinPath;
        this.subbasinIds = builder.subbasinIds;
        this.targetUnits = builder.targetUnits;
        this.propertySupport = new PropertyChangeSupport(this);
        this.finishedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }

    /**
     * Get builder for instantiating a new feature extractor.
     *
     * @return Builder with default options.
     */
    public static FeatureExtractorBuilder builder() {
        return new FeatureExtractorBuilder();
    }

    /**
     * Read features from the database into working memory.
     * Only features with the configured IDs are extracted,
     * or all features when no IDs are configured.
     *
     * @return All relevant subbasins found in the database.
     */
    public List extract() {
        // open feature database
        final DataSource db = ogr.Open(featuresPath);
        final Layer features = db.GetLayer(layerId);

        // find matching IDs
        Set fids = new HashSet();
        // Both loops only collect FIDs and delete each feature at once to free its native memory;
        // geometries are read again by FID further down. Duplicate FIDs collapse in the HashSet.
        Feature feature = features.GetNextFeature();
        if (subbasinIds == null || subbasinIds.isEmpty()) {
            while (feature != null) {
                fids.add(feature.GetFID());
                feature.delete();
                feature = features.GetNextFeature();
            }
        } else {
            while (feature != null) {
                long fid = feature.GetFID();
                // The long FID is boxed to Long before contains, so a set holding Integer values
                // never matches: Integer 5 is not equal to Long 5.
                if (subbasinIds.contains(fid)) {
                    fids.add(feature.GetFID());
                }
                feature.delete();
                feature = features.GetNextFeature();
            }
        }
        // Number of selected subbasins, used as the denominator for progress percentages.
        final int count = fids.size();

        final FloatRaster elevations;
        final ByteRaster flowdirs;
        final ByteRaster streambins;
        try {
            //   open elevation grid
            elevations = readElevationGrid();

            //   open flow direction grid
            flowdirs = readFlowDirectionGrid();

            // Yields null when no stream-bin path is configured; that case is handled per subbasin
            // below.
            streambins = readStreamBinGrid();

        } catch (final Exception ex) {
            // Any failure loading the rasters, such as an IOException from a missing file, ends
            // extract with an empty list after the layer and source are released, and no output
            // layers are written.
            logger.log(Level.SEVERE, ex, ex::getMessage);

            // cannot continue without the input rasters
            features.delete();
            db.delete();
            return Collections.emptyList();
        }

        // The layer's spatial reference as WKT goes to every feature, for rasterising its mask,
        // and to every writer, for the output layers.
        final String sourceSrs = features.GetSpatialRef().ExportToWkt();

        // for each subbasin
        List<SubbasinFeature> terrainFeatures = new ArrayList<>();
        // HashSet iteration order is unspecified, so features are not built or processed in FID
        // order.
        for (final long fid : (Set<Long>) fids) {
            // read geometry from database
            final Feature terrainFeature = features.GetFeature(fid);

            final String name = terrainFeature.GetFieldAsString(this.subbasinFieldId);

            // A polygon the converter cannot turn into a JTS geometry makes requireNonNull throw
            // NullPointerException, which aborts the whole extract.
            final Geometry shape = Objects.requireNonNull(GeometryConverter.fromGdal(
                    terrainFeature.GetGeometryRef()
            ));

            // clip elevation grid
            final Envelope bounds = shape.getEnvelopeInternal();
            // Clipping uses only the bounding box; cells outside the polygon are excluded later by
            // the mask built in SubbasinFeature.
            final FloatRaster bandlimitedElevations = RasterClipper.clipFloat(
                    elevations,
                    bounds
            );
            // clip flow directions
            final ByteRaster bandlimitedFlowDirections = RasterClipper.clipByte(
                    flowdirs,
                    bounds
            );
            // clip stream bins
            final ByteRaster bandlimitedStreamBins;
            if (streambins != null) {
                bandlimitedStreamBins = RasterClipper.clipByte(
                        streambins,
                        bounds
                );
            } else {
                // Without a stream-bin raster, a single-band grid of zeros with the clipped
                // flow-direction grid is built instead, so a 40 by 30 clip gets 1200 zero bytes,
                // since Java zero-initialises new arrays.
                final GridDefinition grid = bandlimitedFlowDirections.getGrid();

                final int cells = grid.getNx() * grid.getNy();
                final byte[] data = new byte[cells];

                bandlimitedStreamBins = ByteRaster.builder()
                        .setGrid(grid)
                        .setBands(1)
                        .setData(data)
                        .build();
            }
            // pack into data structure
            final SubbasinFeature inputs = SubbasinFeature.builder()
                    .setFid(terrainFeature.GetFID())
                    .setName(name)
                    .setElevations(bandlimitedElevations)
                    .setElevationUnits(this.elevationUnits)
                    .setFlowDirections(bandlimitedFlowDirections)
                    .setStreamBins(bandlimitedStreamBins)
                    .setGeometry(shape)
                    .setProjection(sourceSrs)
                    .setTargetUnits(this.targetUnits)
                    .build();

            // Building each SubbasinFeature rasterises its polygon, so that work happens here, one
            // subbasin at a time, before the parallel phase.
            terrainFeatures.add(inputs);

            // Deleting the native feature after its values are read frees its memory.
            terrainFeature.delete();
        }

        // The layer and source are closed before statistics are computed; from here on only the
        // in-memory rasters and geometries are used, and the writers below open the path again
        // themselves.
        features.delete();

        db.delete();

        // calculate features; filled from parallel threads
        final List records = Collections.synchronizedList(new ArrayList());

        // for each feature
        terrainFeatures.parallelStream().forEach(terrainFeature -> {

            // Each feature's toRecord fires one "progress" event, which this listener turns into a
            // range of overall percentages; begin and end come from separate counters, so under
            // concurrency they need not belong to the same event.
            terrainFeature.addPropertyChangeListener((pe) -> {
                if ((pe.getSource() instanceof SubbasinFeature) && (pe.getPropertyName().equals("progress"))) {
                    // With count 4, the third event reads startedCount 2 and finishedCount 3,
                    // giving 50 and 75. With count 200 the first event gives 0 and 0 (0.5
                    // truncated), and PropertyChangeSupport sends nothing when old and new values
                    // are equal.
                    final int begin = (int) ((((float) startedCount.getAndIncrement()) / ((float) count)) * 100f);
                    final int end = (int) ((((float) finishedCount.incrementAndGet()) / ((float) count)) * 100f);

                    propertySupport.firePropertyChange("progress", begin, end);
                }
            });

            // calculate features
            final SubbasinRecord derivativeFeature = terrainFeature.toRecord();
            // records is a synchronized list because workers add to it concurrently; its order
            // follows completion, not the order of terrainFeatures.
            records.add(derivativeFeature);
        });

        // Four raw lists filled sequentially in terrainFeatures order, one entry per subbasin in
        // each.
        ArrayList longestGeoms = new ArrayList<AttributedGeometry>();
        ArrayList centroidGeoms = new ArrayList<AttributedGeometry>();
        ArrayList centroidFlowpathGeoms = new ArrayList<AttributedGeometry>();
        ArrayList teneightysixGeoms = new ArrayList<AttributedGeometry>();
        IntStream.range(0, terrainFeatures.size()).forEach(
                (i) -> {
                    // toRecord has already called all four lazy getters on each feature, so the
                    // getters below return cached results instead of recomputing.
                    SubbasinFeature derivative = terrainFeatures.get(i);

                    String name = derivative.getName();
                    long fid = derivative.getFid();

                    // Every output geometry carries the same two attributes, the subbasin name and
                    // its FID, so rows in the four layers can be joined back to the source
                    // polygons.
                    StringKeyedValue nameKey = StringKeyedValue.of("subbasin", name);
                    LongKeyedValue fidKey = LongKeyedValue.of("fid", fid);

                    AttributedGeometry longest_geom = AttributedGeometry.newBuilder()
                            .setGeometry(derivative.getTerrainData().getGeometry())
                            .addAttribute(nameKey)
                            .addAttribute(fidKey)
                            .build();
                    longestGeoms.add(longest_geom);

                    // The clipped geometry is the centroid point produced by
                    // CentroidElevationSampler.
                    AttributedGeometry centroid_geom = AttributedGeometry.newBuilder()
                            .setGeometry(derivative.getClippedGeometry())
                            .addAttribute(nameKey)
                            .addAttribute(fidKey)
                            .build();
                    centroidGeoms.add(centroid_geom);

                    AttributedGeometry centroid_flowpath_geom = AttributedGeometry.newBuilder()
                            .setGeometry(derivative.getFlowpathData().getFlowpath())
                            .addAttribute(nameKey)
                            .addAttribute(fidKey)
                            .build();
                    centroidFlowpathGeoms.add(centroid_flowpath_geom);

                    // The trimmed flowpath from FlowpathSegmentExtractor, written to the layer
                    // named in the last writer.
                    AttributedGeometry teneightysix_geom = AttributedGeometry.newBuilder()
                            .setGeometry(derivative.getHypsometryData().getFlowpath())
                            .addAttribute(nameKey)
                            .addAttribute(fidKey)
                            .build();
                    teneightysixGeoms.add(teneightysix_geom);
                }
        );

        // Each writer targets featuresPath, the source the subbasins were read from, with the
        // source SRS; the four layers are written one after another.
        final GdalFileWriter longestWriter = GdalFileWriter.newBuilder()
                .setFilePath(this.featuresPath)
                .setLayerName("longest_flowpath")
                .setSrsWkt(sourceSrs)
                .setAttributedGeometries(longestGeoms)
                .build();
        longestWriter.write();
        final GdalFileWriter centroidWriter = GdalFileWriter.newBuilder()
                .setFilePath(this.featuresPath)
                .setLayerName("centroid")
                .setSrsWkt(sourceSrs)
                .setAttributedGeometries(centroidGeoms)
                .build();
        centroidWriter.write();
        final GdalFileWriter centroidFlowpathWriter = GdalFileWriter.newBuilder()
                .setFilePath(this.featuresPath)
                .setLayerName("centroidal_flowpath")
                .setSrsWkt(sourceSrs)
                .setAttributedGeometries(centroidFlowpathGeoms)
                .build();
        centroidFlowpathWriter.write();
        final GdalFileWriter teneightysixWriter = GdalFileWriter.newBuilder()
                .setFilePath(this.featuresPath)
                .setLayerName("teneightyfive_flowpath")
                .setSrsWkt(sourceSrs)
                .setAttributedGeometries(teneightysixGeoms)
                .build();
        teneightysixWriter.write();

        // return list of calculators
        return records;
    }

    /**
     * try-with-resources closes the source even when conversion fails; the IOException propagates
     * to the catch in extract.
     */
    private FloatRaster readElevationGrid() throws IOException {
        FloatRaster rv;
        try (final RasterSource source = RasterSource.open(this.elevationPath)) {
            rv = source.toFloatGrid();
        }
        return rv;
    }

    private ByteRaster readFlowDirectionGrid() throws IOException {
        ByteRaster rv;
        try (final RasterSource source = RasterSource.open(this.flowDirectionPath)) {
            rv = source.toByteGrid();
        }

        return rv;
    }

    /**
     * A null or empty path yields null instead of a grid, which makes extract build a zero-filled
     * stream-bin grid for each subbasin.
     */
    private ByteRaster readStreamBinGrid() throws IOException {
        if (this.streamBinPath == null || this.streamBinPath.isEmpty()) {
            return null;
        }

        ByteRaster rv;
        try (final RasterSource source = RasterSource.open(this.streamBinPath)) {
            rv = source.toByteGrid();
        }

        return rv;
    }

    /**
     * Add a new observer to receive percent complete updates.
     * Note that the calculation process is done in a parallel
     * map phase, so the order of updates will not be strictly
     * increasing.
     *
     * @param listener Additional observer to receive updates
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners receive "progress" events from worker threads, so they must cope with calls
        // from several threads.
        this.propertySupport.addPropertyChangeListener(listener);
    }
}
