/*
 * Wraps a flowpath line and its length-unit string, fixes the outlet as the lower endpoint at
 * construction, and derives length and endpoint slope from the line. orientToOutlet may replace
 * the geometry with its reverse so that the outlet comes first. getLength and getSlope read
 * whichever geometry is current at the time of the call.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;

public class LongestFlowpath {
    private static final Logger logger = Logger.getLogger(LongestFlowpath.class.getName());

    private Geometry geometry;
    private final String lengthUnits;
    private final Coordinate outlet;

    LongestFlowpath(LongestFlowpathBuilder builder) {
        this.geometry = builder.geometry;
        this.lengthUnits = builder.lengthUnits;

        // The outlet is the endpoint with the lower elevation
        Coordinate[] coordinates = geometry.getCoordinates();
        Coordinate coordinate0 = coordinates[0];
        Coordinate coordinate1 = coordinates[coordinates.length - 1];
        // A tie in elevation picks the last coordinate. A null geometry fails with
        // NullPointerException, and an empty line fails on the array access.
        outlet = coordinate0.getZ() < coordinate1.getZ() ? coordinate0 : coordinate1;
    }

    public static LongestFlowpathBuilder builder() {
        return new LongestFlowpathBuilder();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getLengthUnits() {
        return lengthUnits;
    }

    public ElevationStats getLength() {
        // The unit comes from the length-unit string through SpatialReferenceUtils, and the value
        // is the planar length of the line.
        Unit unit = SpatialReferenceUtils.getLinearUnit(lengthUnits);
        return ElevationStats.create(geometry.getLength(), unit);
    }

    public SlopeStats getSlope() {
        Coordinate[] coordinates = geometry.getCoordinates();
        Coordinate upstreamPosition = coordinates[0];
        Coordinate downstreamPosition = coordinates[coordinates.length - 1];

        // Endpoint drop over planar length, with the sign ignored: Z values of 120 and 100 over a
        // length of 400 give 0.05. A zero-length line gives NaN or Infinity.
        double slope = Math.abs(downstreamPosition.getZ() - upstreamPosition.getZ()) / geometry.getLength();

        Unit unit = SpatialReferenceUtils.getLinearUnit(lengthUnits);
        Unit unitlessParts = unit.divide(unit);

        return SlopeStats.create(slope, unitlessParts.asType(Dimensionless.class));
    }

    public LongestFlowpath orientToOutlet() {
        Coordinate[] coordinates = geometry.getCoordinates();
        Coordinate upstreamPosition = coordinates[0];
        Coordinate downstreamPosition = coordinates[coordinates.length - 1];

        // Endpoints are matched to the outlet in X and Y only, within 1e-6. The last point is
        // tested first, so a line whose two ends both match is reversed.
        if (downstreamPosition.equals2D(outlet, 1e-6)) {
            geometry = geometry.reverse();
        } else if (upstreamPosition.equals2D(outlet, 1e-6)) {
            return this;
        } else {
            throw new IllegalStateException("Neither first or last point equal to outlet.");
        }

        return this;
    }
}
