/*
 * Computes a subbasin's elongation ratio from the polygon area and the longest flowpath length,
 * both in the geometry's coordinate units, and returns it as a dimensionless ElongationRatio.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.AbstractUnit;

public class ElongationRatioCalculator {
    private final Geometry subbasin;
    private final LongestFlowpath longestFlowpath;

    ElongationRatioCalculator(ElongationRatioCalculatorBuilder builder) {
        this.subbasin = builder.subbasin;
        this.longestFlowpath = builder.longestFlowpath;
    }

    public static ElongationRatioCalculatorBuilder builder() {
        return new ElongationRatioCalculatorBuilder();
    }

    public ElongationRatio computeElongationRatio() {
        double area = subbasin.getArea();
        double longestFlowpathLength = longestFlowpath.getLength().getValue();

        // 2/sqrt(pi) times sqrt(area) is the diameter of a circle with the same area. For example,
        // an area of pi*100^2 gives 200, and a 400 flowpath then gives 0.5.
        double elongation = (2.0 / Math.pow(Math.PI, 0.5)) * (Math.pow(area, 0.5) / longestFlowpathLength);

        return ElongationRatio.create(elongation, AbstractUnit.ONE);
    }
}
