/*
 * Collects the elements that drain to one element of a named basin model and merges their shapes
 * into one geometry. The builder walks upstream from the element along each element's inputs,
 * gathering the geometry of every BasinLink it meets, then unions the pieces. The basin is
 * acquired before the walk and released in a finally block, so the release happens even when the
 * walk throws.
 */
package hms.terrain.watershed;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinModel;
import hms.model.basin.ConnectionLink;
import hms.model.data.ModelRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The watershed of a computation point of a basin model: the union of the geometries of the
 * subbasins at and upstream of the point, in the basin's coordinate system (its WKT is the
 * watershed's spatial reference). The basin model of the current project is acquired while the
 * watershed is built and released again.
 */
public final class Watershed {

    private final Geometry geometry;
    private final String spatialReference;

    private Watershed(Geometry geometry, String spatialReference) {
        this.geometry = geometry;
        this.spatialReference = spatialReference;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    /** The basin's coordinate system as WKT. */
    public String getSpatialReference() {
        return spatialReference;
    }

    public static final class Builder {
        private String basinName;
        private String pointName;

        public Builder withBasin(String basinName) {
            this.basinName = basinName;
            return this;
        }

        public Builder withComputationPoint(String pointName) {
            this.pointName = pointName;
            return this;
        }

        public Watershed build() {
            BasinModel model = ModelRegistry.getProject().getBasinProxy(basinName);
            // Paired with the release in the finally block below, which runs on every way out of
            // this method.
            Basin basin = model.acquire();
            try {
                String wkt = basin.getSpatialProperties().getCoordinateSystem();
                List<Geometry> parts = new ArrayList<>();
                // When this is null nothing is pushed, the loop is skipped and the result is an
                // empty geometry collection.
                BasinElement4 point = basin.getElement(pointName);
                Deque<BasinElement4> pending = new ArrayDeque<>();
                // Marks elements already visited, so an element reached along two upstream paths
                // adds its shape once, and a loop in the links can't make the walk run forever.
                Set<BasinElement4> seen = new HashSet<>();
                if (point != null) {
                    pending.push(point);
                }
                while (!pending.isEmpty()) {
                    BasinElement4 element = pending.pop();
                    if (!seen.add(element)) {
                        continue;
                    }
                    // Only BasinLink elements give a shape; other elements are still walked
                    // through, so the walk reaches what lies above them.
                    if (element instanceof BasinLink) {
                        Geometry shape = element.getGeometry();
                        if (shape != null && !shape.isEmpty()) {
                            parts.add(shape);
                        }
                    }
                    for (Object input : element.getInputs()) {
                        BasinElement4 upstream = ((ConnectionLink) input).getFrom().getCell();
                        if (upstream != null) {
                            pending.push(upstream);
                        }
                    }
                }
                // With no pieces an empty collection stands for the watershed; otherwise union
                // merges the shapes, so the shared edges of neighbouring pieces are dissolved.
                Geometry union = parts.isEmpty()
                        ? new GeometryFactory().createGeometryCollection()
                        : new GeometryFactory().buildGeometry(parts).union();
                return new Watershed(union, wkt);
            } finally {
                model.release();
            }
        }
    }
}
