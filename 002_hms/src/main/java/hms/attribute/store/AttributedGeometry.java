/*
 * Pairs one JTS geometry with its attribute list and is created only through
 * AttributedGeometryBuilder. The builder's checks guarantee at least one attribute and a non-empty
 * geometry. getAttributes returns the builder's own list object, not a copy.
 */
package hms.attribute.store;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class AttributedGeometry {
    private final List attributes;
    private final Geometry geometry;

    AttributedGeometry(AttributedGeometryBuilder builder) {
        this.attributes = builder.attributes;
        this.geometry = builder.geometry;
    }

    public static AttributedGeometryBuilder newBuilder() {
        return new AttributedGeometryBuilder();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List getAttributes() {
        return attributes;
    }
}
