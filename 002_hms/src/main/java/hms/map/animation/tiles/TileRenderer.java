/*
 * A renderer that writes its indices into a tile's cells.
 */
package hms.map.animation.tiles;

public interface TileRenderer {
    void render(Tile tile);
}
