/*
 * Checked exception that carries only a message.
 */
package hms.map.animation.tiles;

public class TileException extends Exception {
    public TileException(String message) {
        super(message);
    }
}
