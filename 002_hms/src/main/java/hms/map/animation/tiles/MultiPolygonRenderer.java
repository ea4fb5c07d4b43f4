/*
 * Renders a discretized geometry whose parts each get their own index.
 */
package hms.map.animation.tiles;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class MultiPolygonRenderer implements TileRenderer {
    private List polygons;
    private Envelope envelope;

    /**
     * Builds one PolygonMask per part. The part count must equal the number of indices the
     * variable holds, or the constructor throws IllegalArgumentException.
     */
    public MultiPolygonRenderer(String variableName, Geometry geometry, VariableIndex index) {
        polygons = new ArrayList();
        envelope = geometry.getEnvelopeInternal();
        if (geometry.getNumGeometries() != index.countOf(variableName)) {
            throw new IllegalArgumentException(
                    "Mismatch in the number of geometries and those specified in the BasinElementIdentifierMapper");
        }
        // Parts take consecutive ids from the variable's start: start 5 with three parts gives ids
        // 5, 6 and 7.
        int startIndex = index.startOf(variableName);
        for (int geometryIndex = 0; geometryIndex < geometry.getNumGeometries(); ++geometryIndex) {
            polygons.add(new PolygonMask(
                    geometryIndex + startIndex, geometry.getGeometryN(geometryIndex)));
        }
    }

    @Override
    public void render(Tile tile) {
        // The corners used are the centres of the first and last cells, so a tile whose cell area
        // misses the whole geometry's envelope is skipped before any part is tested.
        if (!envelope.intersects(
                new Coordinate(tile.xAt(0), tile.yAt(0)),
                new Coordinate(tile.xAt(tile.width()), tile.yAt(tile.height())))) {
            return;
        }
        for (PolygonMask polygon : (List<PolygonMask>)polygons) {
            polygon.render(tile);
        }
    }
}
