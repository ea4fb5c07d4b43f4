/*
 * Holds a rectangular block of map cells, each with the index of the variable covering it or -1
 * for none. Cell centres map to world coordinates through sizes derived from the world bounds and
 * the cell rect. Each tile reads and writes a fixed-size record in the cell-map file at filePath,
 * at an offset set by its level values. update clips the tile to a visible area and loads it on
 * first use, and fillRaster then turns indices into colors taken from a ResultFrame. A per-tile
 * read-write lock wraps file access.
 */
package hms.map.animation.tiles;

import hec.map.LocalRect;
import hec.map.WorldRect;

import hms.map.spatial.animation.frames.ResultFrame;

import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class Tile {
    /**
     * Indexed values[y][x], sized height + 1 rows by width + 1 columns of the cell rect; -1 marks
     * a cell that no variable covers.
     */
    private int[][] values;
    private final WorldRect worldBounds;
    /**
     * World units per cell: bounds width over cell rect width, and bounds height over cell rect
     * height.
     */
    private double cellWidth;
    private double cellHeight;
    /**
     * World position of the centre of cell (0, 0), half a cell in from the west and north edges.
     */
    private double originX;
    private double originY;
    /**
     * This tile's cell coordinates; array indices are relative to its left and top.
     */
    private LocalRect cellRect;
    /**
     * These two values pick this tile's record in the file through offsetOf.
     */
    private int levelCount;
    private int levelIndex;
    private String filePath;
    /**
     * The part of cellRect inside the last location passed to update, in the same cell
     * coordinates; writeRaster walks only this part.
     */
    private LocalRect clipRect;
    private ReadWriteLock lock;
    /**
     * Set by load and cleared by deactivate; fillRaster draws only when it is true, and update
     * loads only when it is false.
     */
    private boolean active;
    private Geometry geometry;
    /**
     * Largest index seen through setValue or load; nothing in this class lowers it.
     */
    private int maxValue;

    Tile(WorldRect worldBounds, LocalRect cellRect, int levelCount, int levelIndex, String filePath) {
        clipRect = new LocalRect();
        lock = new ReentrantReadWriteLock();
        active = false;
        this.geometry = null;
        maxValue = 0;
        this.cellRect = cellRect;
        // computeCellSize needs both worldBounds and cellRect, so it runs after both are set.
        allocate(cellRect.height() + 1, cellRect.width() + 1);
        this.worldBounds = worldBounds;
        this.levelCount = levelCount;
        this.levelIndex = levelIndex;
        this.filePath = filePath;
        computeCellSize();
    }

    /**
     * Every cell starts at -1, the no-variable value, until a renderer or load overwrites it.
     */
    private void allocate(int height, int width) {
        values = new int[height][width];
        int y = 0;
        for (int length = values.length; y < length; ++y) {
            int[] row = values[y];
            for (int length2 = row.length, x = 0; x < length2; ++x) {
                row[x] = -1;
            }
        }
    }

    /**
     * With bounds west 0 and east 100 and a cell rect 10 wide, cellWidth is 10 and originX is 5,
     * so xAt(3) is 35.
     */
    private void computeCellSize() {
        cellWidth = worldBounds.width() / cellRect.width();
        cellHeight = worldBounds.height() / cellRect.height();
        originX = worldBounds.w + cellWidth / 2.0;
        originY = worldBounds.n - cellHeight / 2.0;
    }

    public WorldRect getWorldBounds() {
        return worldBounds;
    }

    /**
     * Arguments are the value, then row y, then column x.
     */
    public void setValue(int value, int y, int x) {
        values[y][x] = value;
        if (maxValue < values[y][x]) {
            maxValue = values[y][x];
        }
    }

    public double xAt(int x) {
        return x * cellWidth + originX;
    }

    /**
     * Rows count downward from the north edge.
     */
    public double yAt(int y) {
        return originY - y * cellHeight;
    }

    public int width() {
        return cellRect.width();
    }

    public int height() {
        return cellRect.height();
    }

    void fillRaster(WritableRaster raster, LocalRect location, ResultFrame results) throws IOException {
        if (!active || values == null) {
            return;
        }
        writeRaster(raster, location, results);
    }

    /**
     * Clip coordinates become raster pixels by subtracting location's left and top, and array
     * indices by subtracting cellRect's left and top; the extra loop tests stop at the array's
     * edge.
     */
    private void writeRaster(WritableRaster raster, LocalRect location, ResultFrame results) {
        // Starting at -1 means leading -1 cells keep the zeroed color, transparent black, without
        // a colorOf call.
        int previousValue = -1;
        int[] color = new int[4];
        int y = clipRect.t - location.t;
        int originX = clipRect.l - location.l;
        for (int tileY = clipRect.t; tileY <= clipRect.b && tileY - cellRect.t < values.length; ++tileY) {
            int x = originX;
            for (int tileX = clipRect.l; tileX <= clipRect.r && tileX - cellRect.l < values[0].length; ++tileX) {
                int currentValue = values[tileY - cellRect.t][tileX - cellRect.l];
                // The color is only looked up again when the value changes
                if (previousValue != currentValue) {
                    final int rgb = results.colorOf(currentValue);
                    // Unpacks the ARGB int into red, green, blue and alpha bands: 0x80FF0000 gives
                    // 255, 0, 0 and 128.
                    color[0] = rgb >> 16 & 0xFF;
                    color[1] = rgb >> 8 & 0xFF;
                    color[2] = rgb & 0xFF;
                    color[3] = rgb >> 24 & 0xFF;
                }
                previousValue = currentValue;
                raster.setPixel(x, y, color);
                ++x;
            }
            ++y;
        }
    }

    /**
     * A tile outside location is deactivated so fillRaster skips it; a visible tile is clipped on
     * every call but read from the file only while inactive.
     */
    void update(LocalRect location) throws IOException {
        if (!cellRect.intersects(location)) {
            deactivate();
            return;
        }
        clipTo(location);
        if (!active) {
            load(levelCount, levelIndex);
        }
    }

    /**
     * Intersects location with cellRect edge by edge: with cellRect 0 to 99 and location 50 to 200
     * across, clipRect spans 50 to 99.
     */
    private void clipTo(LocalRect location) {
        if (location.l > cellRect.l) {
            clipRect.l = location.l;
        }
        else {
            clipRect.l = cellRect.l;
        }
        if (location.t > cellRect.t) {
            clipRect.t = location.t;
        }
        else {
            clipRect.t = cellRect.t;
        }
        if (location.r < cellRect.r) {
            clipRect.r = location.r;
        }
        else {
            clipRect.r = cellRect.r;
        }
        if (location.b < cellRect.b) {
            clipRect.b = location.b;
        }
        else {
            clipRect.b = cellRect.b;
        }
    }

    /**
     * Under the write lock, writes four doubles of world bounds, four ints of the cell rect and
     * then every value row by row, big-endian as ByteBuffer defaults, at offsetOf's position; an
     * IOException is logged rather than thrown.
     */
    void save() {
        lock.writeLock().lock();
        try (RandomAccessFile cellMap = new RandomAccessFile(filePath, "rw")) {
            final long tileSize = CellMapping.byteSize(cellRect.height() + 1, cellRect.width() + 1);
            try (FileChannel fileWriter = cellMap.getChannel()) {
                fileWriter.position(offsetOf(tileSize));
                ByteBuffer byteBuffer = ByteBuffer.allocate((int)tileSize);
                byteBuffer.putDouble(worldBounds.w);
                byteBuffer.putDouble(worldBounds.n);
                byteBuffer.putDouble(worldBounds.e);
                byteBuffer.putDouble(worldBounds.s);
                byteBuffer.putInt(cellRect.l);
                byteBuffer.putInt(cellRect.t);
                byteBuffer.putInt(cellRect.r);
                byteBuffer.putInt(cellRect.b);
                int y = 0;
                for (int length = values.length; y < length; ++y) {
                    int x = 0;
                    for (int length2 = values[y].length; x < length2; ++x) {
                        byteBuffer.putInt(values[y][x]);
                    }
                }
                // flip sets the limit to the bytes put and the position back to zero; without it
                // the write loop would send nothing.
                byteBuffer.flip();
                while (byteBuffer.hasRemaining()) {
                    fileWriter.write(byteBuffer);
                }
                // force(true) pushes both content and metadata to the device before the channel
                // closes.
                fileWriter.force(true);
            }
        }
        catch (IOException ex) {
            Logger.getLogger(
        Tile.class.getName())
                    .log(Level.SEVERE, "Unable to save tile.", ex);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    // Tiles follow the header level by level, each level holding four times as many tiles as the previous one
    private long offsetOf(long tileSize) {
        long offset = CellMapping.headerSize();
        for (int level = 0; level < levelCount; ++level) {
            offset = (long)(offset + tileSize * Math.pow(4.0, level));
        }
        return offset + tileSize * levelIndex;
    }

    /**
     * Reads back the record that save writes, taking tileSize from the file's first eight bytes
     * rather than from CellMapping.byteSize.
     */
    void load(int levelCount, int levelIndex) throws IOException {
        lock.readLock().lock();
        try (RandomAccessFile cellMap = new RandomAccessFile(filePath, "r")) {
            this.levelCount = levelCount;
            this.levelIndex = levelIndex;
            long tileSize = cellMap.readLong();
            try (FileChannel reader = cellMap.getChannel()) {
                reader.position(offsetOf(tileSize));
                ByteBuffer valueBuffer = ByteBuffer.allocate((int)tileSize);
                reader.read(valueBuffer);
                valueBuffer.flip();
                // World bounds and the cell rect are overwritten in place, so callers holding
                // these objects from getWorldBounds or getCellRect see the loaded values.
                worldBounds.w = valueBuffer.getDouble();
                worldBounds.n = valueBuffer.getDouble();
                worldBounds.e = valueBuffer.getDouble();
                worldBounds.s = valueBuffer.getDouble();
                cellRect.l = valueBuffer.getInt();
                cellRect.t = valueBuffer.getInt();
                cellRect.r = valueBuffer.getInt();
                cellRect.b = valueBuffer.getInt();
                // The array is reallocated only when the stored cell rect has a different size.
                if (values == null || values.length != cellRect.height() + 1
                        || values[0].length != cellRect.width() + 1) {
                    allocate(cellRect.height() + 1, cellRect.width() + 1);
                }
                for (int y = 0; y < values.length; ++y) {
                    for (int x = 0; x < values[y].length; ++x) {
                        values[y][x] = valueBuffer.getInt();
                        if (maxValue < values[y][x]) {
                            maxValue = values[y][x];
                        }
                    }
                }
                // Cell sizes are recomputed from the loaded bounds before the tile is marked
                // active.
                computeCellSize();
                setActive(true);
            }
        }
        finally {
            lock.readLock().unlock();
        }
    }

    void deactivate() {
        active = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocalRect getCellRect() {
        return cellRect;
    }

    /**
     * Built once from the bounds current at the first call and then cached, as a closed ring
     * running east-north, west-north, west-south, east-south and back to the start.
     */
    public Geometry getGeometry() {
        if (geometry == null) {
            geometry = new GeometryFactory().createPolygon(new Coordinate[] {
                new Coordinate(worldBounds.e, worldBounds.n),
                new Coordinate(worldBounds.w, worldBounds.n),
                new Coordinate(worldBounds.w, worldBounds.s),
                new Coordinate(worldBounds.e, worldBounds.s),
                new Coordinate(worldBounds.e, worldBounds.n)
            });
        }
        return geometry;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
