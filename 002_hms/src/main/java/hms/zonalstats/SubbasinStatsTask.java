/*
 * Computes zonal statistics for many subbasins in parallel against one raster. Each subbasin's
 * encoded geometry is decoded and reprojected from the given CRS to the raster's CRS. The
 * reprojected geometry's bounding box is used to clip the raster, and the clipped raster goes with
 * the geometry to RasterStatsCalculator. Listeners added through addProgressListener receive
 * progress events on the worker threads as subbasins finish.
 */
package hms.zonalstats;

import hms.core.GeometryConverter;
import hms.grid.DoubleRaster;
import hms.grid.extent.RasterClipper;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.CoordinateTransformerBuilder;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Calculates zonal statistics for subbasin geoms stored in a single double
 * raster.
 */
public class SubbasinStatsTask {

    private final DoubleRaster source;
    private final List subbasins;
    private final String crs;
    private final PropertyChangeSupport changeSupport;
    /**
     * Both counters are shared by all worker threads, hence atomic; each is incremented once per
     * finished subbasin.
     */
    private final AtomicInteger finishedCount;
    private final AtomicInteger startedCount;

    SubbasinStatsTask(SubbasinStatsTaskBuilder builder) {
        this.source = builder.source;
        this.subbasins = builder.subbasins;
        this.crs = builder.crs;
        this.changeSupport = new PropertyChangeSupport(this);
        this.finishedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }

    public static SubbasinStatsTaskBuilder builder() {
        return new SubbasinStatsTaskBuilder();
    }

    public List clipSubbasins() {
        // Workers add concurrently, so the list is synchronized; results arrive in completion
        // order, not in input order.
        List list = Collections.synchronizedList(new ArrayList<>());
        int total = subbasins.size();
        subbasins.parallelStream()
                .forEach((Consumer<EncodedGeometry>) subbasin -> {
                    String name = subbasin.getName();
                    byte[] wkb = subbasin.getEncodedGeometry();
                    Geometry geometry = GeometryConverter.fromWkb(wkb);

                    // Reproject subbasin to raster CRS
                    CoordinateTransformerBuilder builder = CoordinateTransformer.builder()
                            .setSourceCrs(this.crs)
                            .setTargetCrs(source.getGrid().getCrs());
                    Geometry reprojected;
                    // Each worker builds and closes its own transformer, so none is shared between
                    // threads.
                    try (CoordinateTransformer transformer = builder.build()) {
                        reprojected = transformer.transform(geometry);
                    }
                    // Extract envelope of reprojected geometry
                    Envelope envelope = reprojected.getEnvelopeInternal();
                    // Clipping to the envelope first limits rasterization and the cell scan to the
                    // subbasin's bounding box instead of the whole raster.
                    DoubleRaster clipped = RasterClipper.clipDouble(source, envelope);
                    // Get zonal statistics of raster clipped by geometry
                    list.add(RasterStatsCalculator.builder()
                            .setName(name)
                            .setSource(clipped)
                            .setGeometry(reprojected)
                            .build()
                            .computeStatistics()
                    );
                    // Increment processing counts
                    int beforeProgress = (int) ((float) startedCount.getAndIncrement() / total * 100);
                    // The float cast avoids integer division. Example with 4 subbasins: counts 0
                    // and 1 give 0 and 25. PropertyChangeSupport fires nothing when both ints are
                    // equal, so with 200 subbasins the first completion (0, and 0.5 truncated to
                    // 0) sends no event.
                    int afterProgress = (int) ((float) finishedCount.incrementAndGet() / total * 100);
                    changeSupport.firePropertyChange("progress", beforeProgress, afterProgress);
                });

        return list;
    }

    public void addProgressListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
