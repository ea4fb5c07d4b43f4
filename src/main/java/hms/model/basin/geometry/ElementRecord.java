package hms.model.basin.geometry;

import org.locationtech.jts.geom.Geometry;

/** The geometry of one basin element in a layer of the basin's vector database. */
public class ElementRecord {

    private final String name;

    private final Geometry geometry;

    public ElementRecord(String name, Geometry geometry) {
        this.name = name;
        this.geometry = geometry;
    }

    public String getName() {
        return name;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
