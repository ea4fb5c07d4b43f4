/*
 * Collects the line geometry and the length-unit string for LongestFlowpath. build checks neither
 * value, so a missing geometry fails inside the LongestFlowpath constructor.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

public class LongestFlowpathBuilder {
    Geometry geometry;
    String lengthUnits;

    public LongestFlowpathBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public LongestFlowpathBuilder setLengthUnits(String lengthUnits) {
        this.lengthUnits = lengthUnits;
        return this;
    }

    public LongestFlowpath build() {
        return new LongestFlowpath(this);
    }
}
