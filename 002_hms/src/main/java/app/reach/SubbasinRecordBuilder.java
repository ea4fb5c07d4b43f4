/*
 * Chained builder for SubbasinRecord whose package-private fields the record constructor reads.
 * build checks only that the FID is positive, but the constructor indexes every statistic by its
 * name, so each statistic setter must have been given a non-null value or construction throws
 * NullPointerException.
 */
package app.reach;

import javax.measure.Quantity;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

public class SubbasinRecordBuilder {
    long fid;

    String name;

    /**
     * No setter exists, so every record built here gets a null quantity.
     */
    Quantity quantity;

    ElevationStats elevationStats;
    SlopeStats slopeStats;

    /**
     * SubbasinFeature.toRecord sets this to the centroid point, not to the subbasin polygon.
     */
    Geometry geometry;

    BasinSlope flowStats;
    CentroidalFlowpathLength centroidStats;
    CentroidalFlowpathSlope flowpathStats;
    TenEightyFiveFlowpathLength aspectStats;
    TenEightyFiveFlowpathSlope hypsometry;
    BasinRelief channelStats;
    ElongationRatio terrainStats;
    DrainageDensity streamStats;
    ReliefRatio ratio;

    /**
     * Not checked; a null unit system is passed through to the record.
     */
    SystemOfUnits targetUnits;

    public SubbasinRecordBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public SubbasinRecordBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The record indexes statistics by getName, or getDisplayName for the elongation ratio, so two
     * statistics with the same name leave only the later one in its lookup map.
     */
    public SubbasinRecordBuilder setElevationStats(ElevationStats statistic) {
        this.elevationStats = statistic;
        return this;
    }

    public SubbasinRecordBuilder setSlopeStats(SlopeStats statistic) {
        this.slopeStats = statistic;
        return this;
    }

    public SubbasinRecordBuilder setGeometry(Geometry derivativeGeometry) {
        this.geometry = derivativeGeometry;
        return this;
    }

    public SubbasinRecordBuilder setFlowStats(BasinSlope basinSlope) {
        this.flowStats = basinSlope;
        return this;
    }

    public SubbasinRecordBuilder setCentroidStats(CentroidalFlowpathLength centroidal) {
        this.centroidStats = centroidal;
        return this;
    }

    public SubbasinRecordBuilder setFlowpathStats(CentroidalFlowpathSlope flowslope) {
        this.flowpathStats = flowslope;
        return this;
    }

    public SubbasinRecordBuilder setAspectStats(TenEightyFiveFlowpathLength aspect) {
        this.aspectStats = aspect;
        return this;
    }

    public SubbasinRecordBuilder setHypsometry(TenEightyFiveFlowpathSlope hypsometry) {
        this.hypsometry = hypsometry;
        return this;
    }

    public SubbasinRecordBuilder setChannelStats(BasinRelief channel) {
        this.channelStats = channel;
        return this;
    }

    public SubbasinRecordBuilder setTerrainStats(ElongationRatio terrain) {
        this.terrainStats = terrain;
        return this;
    }

    public SubbasinRecordBuilder setStreamStats(DrainageDensity streamStats) {
        this.streamStats = streamStats;
        return this;
    }

    public SubbasinRecordBuilder setRatio(ReliefRatio ratio) {
        this.ratio = ratio;
        return this;
    }

    public SubbasinRecordBuilder setTargetUnits(SystemOfUnits targetUnits) {
        this.targetUnits = targetUnits;
        return this;
    }

    /**
     * An FID of 0, a negative one or none set fails; no other field is checked here.
     */
    public SubbasinRecord build() {
        if (this.fid <= 0) {
            throw new IllegalArgumentException(
                    "Must provide valid FID"
            );
        }

        return new SubbasinRecord(this);
    }
}
