/*
 * Renders one lumped polygon under its variable's first index. Before PolygonMask does any
 * geometry test, it skips tiles whose cell-centre corners miss the polygon's envelope.
 */
package hms.map.animation.tiles;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class SinglePolygonRenderer implements TileRenderer {

    private PolygonMask renderer;
    private Envelope envelope;

    public SinglePolygonRenderer(String variableName, Geometry geometry, VariableIndex index) {

        envelope = geometry.getEnvelopeInternal();

        renderer = new PolygonMask(index.startOf(variableName), geometry);
    }

    @Override
    public void render(Tile tile) {
        if (!envelope.intersects(
                new Coordinate(tile.xAt(0), tile.yAt(0)),
                new Coordinate(tile.xAt(tile.width()), tile.yAt(tile.height())))) {
            return;
        }
        renderer.render(tile);
    }
}
