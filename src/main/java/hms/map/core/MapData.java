package hms.map.core;

import hec.map.WorldRect;

/**
 * What a map view shows at one moment: the world rectangle in view and the size in pixels it is
 * drawn at. Pixel x grows east and pixel y grows south.
 */
public class MapData {

    private final WorldRect worldBounds;

    private final int width;

    private final int height;

    public MapData(WorldRect worldBounds, int width, int height) {
        this.worldBounds = worldBounds;
        this.width = width;
        this.height = height;
    }

    public WorldRect getWorldBounds() {
        return worldBounds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int toPixelX(double x) {
        return (int) Math.round((x - worldBounds.w) / worldBounds.width() * width);
    }

    public int toPixelY(double y) {
        return (int) Math.round((worldBounds.n - y) / worldBounds.height() * height);
    }
}
