/*
 * Collects attributes one at a time, plus a single geometry, and checks both in build before
 * creating an AttributedGeometry.
 */
package hms.attribute.store;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class AttributedGeometryBuilder {
    final List attributes = new ArrayList();
    Geometry geometry;

    public AttributedGeometryBuilder addAttribute(Attribute2 attribute) {
        attributes.add(attribute);
        return this;
    }

    public AttributedGeometryBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public AttributedGeometry build() {
        // Zero attributes, or a null or empty geometry, are rejected with
        // IllegalArgumentException. The built object shares this list, so attributes added after
        // build also appear in it.
        if (attributes.isEmpty()) {
            throw new IllegalArgumentException("Attribute(s) must be provided");
        }
        if (geometry == null || geometry.isEmpty()) {
            throw new IllegalArgumentException("Geometry(s) must be provided");
        }
        return new AttributedGeometry(this);
    }
}
