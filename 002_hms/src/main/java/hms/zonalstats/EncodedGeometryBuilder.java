package hms.zonalstats;

import hms.core.GeometryConverter;

import org.locationtech.jts.geom.Geometry;

/**
 * Both setters below write the same field, so whichever is called last wins.
 */
public class EncodedGeometryBuilder {

    String name;
    byte[] encodedGeometry;

    /**
     * @param name Unique name
     * @return This builder
     */
    public EncodedGeometryBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param encodedGeometry Well-known binary representation of geometry
     * @return This builder
     */
    public EncodedGeometryBuilder setEncodedGeometry(byte[] encodedGeometry) {
        this.encodedGeometry = encodedGeometry;
        return this;
    }

    /**
     * @param geometry JTS geometry
     * @return This builder
     */
    public EncodedGeometryBuilder setGeometry(Geometry geometry) {
        // Encoding happens here, when the setter is called, so later changes to the geometry are
        // not reflected.
        this.encodedGeometry = GeometryConverter.toWkb(geometry);
        return this;
    }

    public EncodedGeometry build() {
        return new EncodedGeometry(this);
    }
}
