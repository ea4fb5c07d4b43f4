package app.reach;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

/**
 * A collection of subbasin calculator results
 * associated with a single feature in the
 * subbasin database.
 */
public class SubbasinRecord {

    private static final Logger logger = Logger.getLogger(
            SubbasinRecord.class.getName()
    );

    private final long fid;

    private final String name;

    /**
     * Copied from the builder as-is and not added to the statistics lookup.
     */
    private final Quantity quantity;

    private final ElevationStats elevationStats;
    private final SlopeStats slopeStats;

    private final Geometry geometry;

    private final BasinSlope flowStats;
    private final CentroidalFlowpathLength centroidStats;
    private final CentroidalFlowpathSlope flowpathStats;
    private final TenEightyFiveFlowpathLength aspectStats;
    private final TenEightyFiveFlowpathSlope hypsometry;
    private final BasinRelief channelStats;
    private final ElongationRatio terrainStats;
    private final DrainageDensity streamStats;
    private final ReliefRatio ratio;

    private final SystemOfUnits targetUnits;

    /**
     * Raw map keyed by each statistic's own getName(). If two statistics report the same name, the
     * later put replaces the earlier one.
     */
    private final Map statsByName;

    SubbasinRecord(SubbasinRecordBuilder builder) {

        this.fid = builder.fid;
        this.name = builder.name;
        this.quantity = builder.quantity;

        this.elevationStats = builder.elevationStats;
        this.slopeStats = builder.slopeStats;

        this.geometry = builder.geometry;

        this.flowStats = builder.flowStats;
        this.centroidStats = builder.centroidStats;
        this.flowpathStats = builder.flowpathStats;
        this.aspectStats = builder.aspectStats;
        this.hypsometry = builder.hypsometry;
        this.channelStats = builder.channelStats;
        this.terrainStats = builder.terrainStats;
        this.streamStats = builder.streamStats;
        this.ratio = builder.ratio;

        this.targetUnits = builder.targetUnits;

        // Every statistic is dereferenced here. A record built with any of the eleven statistics
        // unset throws a NullPointerException on construction, even though the builder checks only
        // the FID.
        this.statsByName = new HashMap();
        this.statsByName.put(this.elevationStats.getName(), this.elevationStats);
        this.statsByName.put(this.slopeStats.getName(), this.slopeStats);
        this.statsByName.put(this.flowStats.getName(), this.flowStats);
        this.statsByName.put(this.centroidStats.getName(), this.centroidStats);
        this.statsByName.put(this.flowpathStats.getName(), this.flowpathStats);
        this.statsByName.put(this.aspectStats.getName(), this.aspectStats);
        this.statsByName.put(this.hypsometry.getName(), this.hypsometry);
        this.statsByName.put(this.channelStats.getName(), this.channelStats);
        this.statsByName.put(this.terrainStats.getDisplayName(), this.terrainStats);
        this.statsByName.put(this.streamStats.getName(), this.streamStats);
        this.statsByName.put(this.ratio.getName(), this.ratio);
    }

    /**
     * Get builder for instantiating new subbasin
     * calculation records.
     *
     * @return Builder with default values.
     */
    public static SubbasinRecordBuilder builder() {
        return new SubbasinRecordBuilder();
    }

    /**
     * Get FID of subbasin record in the feature database.
     *
     * @return FID of subbasin record.
     */
    public long getFid() {
        return fid;
    }

    /**
     * Get name of subbasin feature.
     *
     * @return Name of subbasin.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get statistic taken from the longest flowpath.
     *
     * @return Elevation statistics.
     */
    public ElevationStats getElevationStats() {
        return elevationStats;
    }

    /**
     * Get slope statistic taken from the longest flowpath.
     *
     * @return Slope statistics.
     */
    public SlopeStats getSlopeStats() {
        return slopeStats;
    }

    /**
     * Get basin slope.
     *
     * @return Basin slope.
     */
    public BasinSlope getFlowStats() {
        return flowStats;
    }

    /**
     * Get length of the centroidal flowpath.
     *
     * @return Centroidal flowpath length.
     */
    public CentroidalFlowpathLength getCentroidStats() {
        return centroidStats;
    }

    /**
     * Get slope of the centroidal flowpath.
     *
     * @return Centroidal flowpath slope.
     */
    public CentroidalFlowpathSlope getFlowpathStats() {
        return flowpathStats;
    }

    /**
     * Get length of the 10-85 flowpath.
     *
     * @return 10-85 flowpath length.
     */
    public TenEightyFiveFlowpathLength getAspectStats() {
        return aspectStats;
    }

    /**
     * Get slope of the 10-85 flowpath.
     *
     * @return 10-85 flowpath slope.
     */
    public TenEightyFiveFlowpathSlope getHypsometry() {
        return hypsometry;
    }

    /**
     * Get basin relief.
     *
     * @return Basin relief.
     */
    public BasinRelief getChannelStats() {
        return channelStats;
    }

    /**
     * Get elongation ratio of the subbasin.
     *
     * @return Elongation ratio.
     */
    public ElongationRatio getTerrainStats() {
        return terrainStats;
    }

    /**
     * Get drainage density of the subbasin.
     *
     * @return Drainage density.
     */
    public DrainageDensity getStreamStats() {
        return streamStats;
    }

    /**
     * Get ratio of basin relief to longest flowpath length.
     *
     * @return Relief ratio.
     */
    public ReliefRatio getRatio() {
        return ratio;
    }

    public SystemOfUnits getTargetUnits() {
        return targetUnits;
    }

    /**
     * Look up a statistic by its name.
     */
    public UnitValue getStatByName(final String name) {
        // Returns null for an unknown name. The cast throws ClassCastException if a stored
        // statistic is not a UnitValue.
        // A calculator field shown by its key names its statistic's key with its unit's after it
        // ("BasinReliefM"): the longest leading part of the name that names a statistic answers.
        String known = name;
        while (!statsByName.containsKey(known) && known.length() > 1) {
            known = known.substring(0, known.length() - 1);
        }
        return (UnitValue) this.statsByName.get(known);
    }
}
