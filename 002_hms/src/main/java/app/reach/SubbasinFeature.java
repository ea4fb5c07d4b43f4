/*
 * Holds one subbasin's clipped elevation, flow-direction and stream-bin cells with its polygon,
 * and derives the record statistics from them. The polygon is rasterised into a cell mask once at
 * construction, and the mask limits every calculator to cells inside the subbasin. The longest
 * flowpath, centroid point, centroidal flowpath and trimmed flowpath are computed lazily and
 * cached in volatile fields behind double-checked locking on the instance, so concurrent callers
 * share one result. The centroidal flowpath needs the centroid and the longest flowpath, and the
 * trimmed flowpath and outlet elevation need the longest flowpath; toRecord uses them all and
 * fires one progress event.
 */
package app.reach;

import hms.grid.GridDefinition;
import hms.grid.codec.GeometryRasterizer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Extracted features from subbasin reach desired by
 * application.
 */
public class SubbasinFeature {

    private final long fid;
    private final String name;
    /**
     * Grid of the clipped rasters; elevations, flowDirections, streamBins and mask are flat arrays
     * indexed by this grid's cells.
     */
    private final GridDefinition grid;
    private final float[] elevations;
    private final Unit elevationUnits;
    private final byte[] flowDirections;
    private final byte[] streamBins;
    private final Geometry geometry;
    private final String projection;
    private final SystemOfUnits targetUnits;
    /**
     * Produced by GeometryRasterizer from grid, polygon and SRS, and passed unchanged to every
     * calculator.
     */
    private final byte[] mask;

    private final PropertyChangeSupport propertySupport;

    /**
     * Volatile so the unlocked first read in each getter sees a fully built object once another
     * thread has stored it; null means not computed yet.
     */
    private volatile LongestFlowpath terrainData;
    private volatile Geometry clippedGeometry;
    private volatile CentroidalFlowpath flowpathData;
    private volatile Flowpath hypsometryData;

    /**
     * Create new reach features from provided inputs.
     *
     * @param builder Builder with desired input values.
     */
    SubbasinFeature(SubbasinFeatureBuilder builder) {
        this.fid = builder.fid;
        this.name = builder.name;
        this.grid = builder.grid;
        // Arrays are stored by reference, not copied.
        this.elevations = builder.elevations;
        this.elevationUnits = builder.elevationUnits;
        this.flowDirections = builder.flowDirections;
        this.streamBins = builder.streamBins;
        this.geometry = builder.geometry;
        this.projection = builder.projection;
        this.targetUnits = builder.targetUnits;

        // Rasterising runs during construction, so in FeatureExtractor it happens in the
        // sequential build loop rather than the parallel phase.
        this.mask = GeometryRasterizer.newBuilder()
                .withGrid(this.grid)
                .withGeometry(this.geometry)
                .withSrs(this.projection)
                .build()
                .rasterize();

        this.propertySupport = new PropertyChangeSupport(this);
    }

    /**
     * Get default builder for reach features.
     *
     * @return Builder with default values.
     */
    public static SubbasinFeatureBuilder builder() {
        return new SubbasinFeatureBuilder();
    }

    /**
     * Generate calculators values from configured
     * reach feature seed data.
     *
     * @return Calculator value data.
     */
    public SubbasinRecord toRecord() {
        // calculate features
        final BasinSlope basinSlope = BasinSlopeCalculator.builder()
                .setGridDefinition(this.grid)
                .setMask(this.mask)
                .setFlowDirection(this.flowDirections)
                .setElevation(this.elevations)
                .build()
                .calculateSlope();

        // Relief and mainstem length are both converted to metres whatever the target unit system
        // is.
        final Unit targetLengthUnits = Units.METRE;

        final BasinRelief basinRelief = BasinReliefCalculator.builder()
                .setGridDefinition(this.grid)
                .setMask(this.mask)
                .setElevation(this.elevations)
                .setUnits(this.elevationUnits)
                .setOutletElevation(this.getOutletElevation())
                .build()
                .calculateRelief();

        // Relief ratio example: 150 m of relief over a 3000 m mainstem gives 0.05; a zero length
        // gives Infinity or NaN, since double division does not throw.
        final double mainstemGroundLength = this.getTerrainData()
                .getLength()
                .convertTo(targetLengthUnits);
        final ReliefRatio reliefRatio = ReliefRatio.create(
                basinRelief.convertTo(targetLengthUnits) / mainstemGroundLength,
                AbstractUnit.ONE
        );

        final ElongationRatio terrainStatistic = ElongationRatioCalculator.builder()
                .setLongestFlowpath(this.getTerrainData())
                .setSubbasin(this.geometry)
                .build()
                .computeElongationRatio();

        final DrainageDensity streamStatistics = DrainageDensityCalculator.builder()
                .setGrid(this.grid)
                .setMask(this.mask)
                .setStreamBins(this.streamBins)
                .setFlowDirections(this.flowDirections)
                .setSubbasin(this.geometry)
                .build()
                .computeDrainageDensity();

        // Notify any observer of operation completion
        this.propertySupport.firePropertyChange("progress", 0, 100);

        // pack in a data structure
        return SubbasinRecord.builder()
                .setFid(this.fid)
                .setName(this.name)
                .setGeometry(this.getClippedGeometry())
                .setElevationStats(this.getTerrainData().getLength())
                .setSlopeStats(this.getTerrainData().getSlope())
                .setCentroidStats(this.getFlowpathData().getFlowpathLength())
                .setFlowpathStats(this.getFlowpathData().getFlowpathSlope())
                .setAspectStats(this.getHypsometryData().getFlowpathLength())
                .setHypsometry(this.getHypsometryData().getFlowpathSlope())
                .setChannelStats(basinRelief)
                .setRatio(reliefRatio)
                .setFlowStats(basinSlope)
                .setTerrainStats(terrainStatistic)
                .setStreamStats(streamStatistics)
                .setTargetUnits(targetUnits)
                .build();
    }

    /**
     * Add another observer of status update notifications.
     *
     * @param listener Additional observer to receive updates
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The "progress" event from toRecord carries 0 and 100 and fires before the record is
        // built; FeatureExtractor's listener looks only at the property name.
        this.propertySupport.addPropertyChangeListener(listener);
    }

    /**
     * Get longest flowpath through the clipped subbasin area.
     *
     * @return Longest route downhill.
     */
    public LongestFlowpath getTerrainData() {
        // return already computed path if available
        {
            // Reading the volatile field once into a local avoids a second volatile read on the
            // fast path.
            LongestFlowpath rv = this.terrainData;
            if (rv != null) {
                return rv;
            }
        }

        // insure field not already set by another thread
        synchronized (this) {
            // generate flowpath from available data
            if (this.terrainData == null) {
                // All four lazy getters lock the same monitor, and Java monitors are reentrant, so
                // one getter may call another inside its block; while one of them computes, the
                // others on this feature wait.
                this.terrainData = LongestFlowpathExtractor.builder()
                        .setGridDefinition(this.grid)
                        .setElevations(this.elevations)
                        .setFlowDirections(this.flowDirections)
                        .setMask(this.mask)
                        .build()
                        .extractLongestFlowpath();
            }

            // return computed result
            return this.terrainData;
        }
    }

    /**
     * Takes the second vertex of the path oriented toward the outlet and returns the elevation of
     * the cell under it, so the path needs at least two coordinates or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public float getOutletElevation() {

        final LongestFlowpath downhill = this.getTerrainData().orientToOutlet();

        final Coordinate[] coords = downhill.getGeometry().getCoordinates();

        final Coordinate outlet = coords[1];
        final int cellIndex = this.grid.cellIndex(
                outlet.getX(),
                outlet.getY()
        );
        // Returned in the elevation raster's own units; BasinReliefCalculator receives those units
        // separately.
        return this.elevations[cellIndex];
    }

    public Geometry getClippedGeometry() {
        // return already computed geometry
        {
            Geometry rv = this.clippedGeometry;
            if (rv != null) {
                return rv;
            }
        }

        // insure field not already set by another thread
        synchronized (this) {
            // generate clipped centroid from available data
            if (this.clippedGeometry == null) {
                // The sampler works from the full polygon, not the mask; its centroid point is
                // what FeatureExtractor writes to the centroid layer.
                final CentroidElevationSampler sampler = CentroidElevationSampler.builder()
                        .setGridDefinition(this.grid)
                        .setElevation(this.elevations)
                        .setBasinGeometry(this.geometry)
                        .setElevationPath(this.projection)
                        .build();

                this.clippedGeometry = sampler.getCentroidPoint();
            }

            // return computed result
            return this.clippedGeometry;
        }
    }

    public CentroidalFlowpath getFlowpathData() {
        // return already computed path if available
        {
            CentroidalFlowpath rv = this.flowpathData;
            if (rv != null) {
                return rv;
            }
        }

        // insure field not already set by another thread
        synchronized (this) {
            // generate flowpath from available data
            if (this.flowpathData == null) {
                // The calls to getClippedGeometry and getTerrainData may compute those first,
                // under the same monitor.
                this.flowpathData = CentroidalFlowpathFinder.builder()
                        .setCentroid(this.getClippedGeometry())
                        .setBasin(this.getTerrainData())
                        .build()
                        .computeFlowpath();
            }

            // return computed result
            return this.flowpathData;
        }
    }

    public Flowpath getHypsometryData() {
        // return already computed path if available
        {
            Flowpath rv = this.hypsometryData;
            if (rv != null) {
                return rv;
            }
        }

        // insure field not already set by another thread
        synchronized (this) {
            // generate flowpath from available data
            if (this.hypsometryData == null) {
                // Built only from the longest flowpath; toRecord uses its length and slope for the
                // 10-85 statistics.
                this.hypsometryData = FlowpathSegmentExtractor.builder()
                        .setBasin(this.getTerrainData())
                        .build()
                        .trimFlowpath();
            }

            // return computed result
            return this.hypsometryData;
        }
    }

    public String getName() {
        return this.name;
    }

    public long getFid() {
        return this.fid;
    }
}
