package hms.terrain.geometry.shape;

import java.util.Map;

import org.locationtech.jts.geom.Geometry;

/**
 * One feature of a basin's element layer: its feature id, its attribute values by field name and
 * its geometry in the layer's coordinate system.
 */
public final class SubbasinShape {

    private final long id;
    private final Map<String, Object> attributes;
    private final Geometry geometry;

    SubbasinShape(long id, Map<String, Object> attributes, Geometry geometry) {
        this.id = id;
        this.attributes = attributes;
        this.geometry = geometry;
    }

    /** The feature id in the layer. */
    public long getId() {
        return id;
    }

    /** The value of the named field; null when the feature has no such field. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
