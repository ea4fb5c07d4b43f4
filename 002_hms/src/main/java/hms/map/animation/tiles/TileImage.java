/*
 * A BufferedImage that also carries a cell-space rectangle; setBounds reinitializes that same
 * LocalRect, and getBounds returns the object itself.
 */
package hms.map.animation.tiles;

import hec.map.LocalRect;

import java.awt.image.BufferedImage;

public class TileImage extends BufferedImage {

    private LocalRect bounds;

    public TileImage(int width, int height, int imageType) {
        super(width, height, imageType);
        bounds = new LocalRect();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.init(left, top, right, bottom);
    }

    public LocalRect getBounds() {
        return bounds;
    }
}
