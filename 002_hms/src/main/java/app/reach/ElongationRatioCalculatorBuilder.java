/*
 * Gathers the subbasin polygon and the longest flowpath for ElongationRatioCalculator, whose
 * constructor reads these package-private fields directly.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

public class ElongationRatioCalculatorBuilder {
    Geometry subbasin;
    LongestFlowpath longestFlowpath;

    public ElongationRatioCalculatorBuilder setSubbasin(Geometry subbasin) {
        this.subbasin = subbasin;
        return this;
    }

    public ElongationRatioCalculatorBuilder setLongestFlowpath(LongestFlowpath longestFlowpath) {
        this.longestFlowpath = longestFlowpath;
        return this;
    }

    /**
     * A missing subbasin is reported before a missing flowpath, with an IllegalArgumentException
     * in either case.
     */
    public ElongationRatioCalculator build() {
        if (subbasin == null) {
            throw new IllegalArgumentException("SubbasinGeometry is required");
        }
        if (longestFlowpath == null) {
            throw new IllegalArgumentException("LongestFlowpath is required");
        }
        return new ElongationRatioCalculator(this);
    }
}
