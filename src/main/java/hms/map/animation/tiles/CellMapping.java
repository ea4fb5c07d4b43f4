package hms.map.animation.tiles;

import hms.map.core.MapData;
import hms.map.spatial.animation.frames.ResultFrame;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.util.DataTimeUtil;

import hec.map.LocalRect;
import hec.map.WorldRect;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file that maps the cells over a basin to the variable indices of its spatial results, so
 * that a frame of results can be drawn as an image. The cells are square, the longer side of the
 * basin extent split into CELLS cells, and are kept in one tile at level 0 (Tile reads and writes
 * its own slot). The header holds the tile's byte size, the tile level, the number of variable
 * indices the tiles were built for, the cells per side and the extent.
 */
public class CellMapping {

    private static final Logger LOGGER = Logger.getLogger(CellMapping.class.getName());

    /** The file name of the cell mapping in a basin's folder. */
    static final String FILE_NAME = "animation.tiles";

    private static final int CELLS = 512;

    private static final int LEVEL = 0;

    private final String path;

    private final List<Tile> tiles = new ArrayList<>();

    private WorldRect extent;

    private double cellSize;

    private final LocalRect location = new LocalRect();

    private final LocalRect pixels = new LocalRect();

    public CellMapping(String path) {
        this.path = path;
    }

    /** The cell mapping file of the basin: in the basin's folder. */
    public static String pathOf(Basin basin) {
        return DataTimeUtil.combine(basin.getFileManager().getDirectory(), FILE_NAME);
    }

    /** The cell mapping file of the basin model a map shows. */
    public static String pathFor(BasinModel proxy) {
        try {
            return pathOf(proxy.getModel());
        } finally {
            proxy.release();
        }
    }

    public static long headerSize() {
        return Long.BYTES + 3 * Integer.BYTES + 4 * Double.BYTES;
    }

    /** The bytes of a tile of that many rows and columns: its bounds, cell rectangle and values. */
    public static long byteSize(int rows, int columns) {
        return 4 * Double.BYTES + 4 * Integer.BYTES + (long) rows * columns * Integer.BYTES;
    }

    /** The number of variable indices the file was built for; -1 when it cannot be read. */
    public static int storedCount(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(Long.BYTES + Integer.BYTES);
            return file.readInt();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to read cell mapping " + path, ex);
            return -1;
        }
    }

    public boolean matchesPath(String other) {
        return path.equals(other);
    }

    /** Lays the cells over the extent and lets the builder write each cell's variable index. */
    public void build(BasinTileBuilder builder, WorldRect bounds) {
        tiles.clear();
        cellSize = Math.max(bounds.width(), bounds.height()) / CELLS;
        int columns = Math.max(1, (int) Math.ceil(bounds.width() / cellSize));
        int rows = Math.max(1, (int) Math.ceil(bounds.height() / cellSize));
        extent = new WorldRect(bounds.w, bounds.n, bounds.w + columns * cellSize, bounds.n - rows * cellSize);
        LocalRect cells = new LocalRect();
        cells.init(0, 0, columns, rows);
        Tile tile = new Tile(new WorldRect(extent.w, extent.n, extent.e, extent.s), cells, LEVEL, 0, path);
        builder.render(tile);
        tile.setActive(true);
        tiles.add(tile);
        storedVariables = builder.count();
    }

    private int storedVariables;

    /** Writes the header and the tiles. */
    public void save() {
        if (tiles.isEmpty()) {
            return;
        }
        new File(path).delete();
        Tile tile = tiles.get(0);
        LocalRect cells = tile.getCellRect();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.writeLong(byteSize(cells.height() + 1, cells.width() + 1));
            file.writeInt(LEVEL);
            file.writeInt(storedVariables);
            file.writeInt(cells.width());
            file.writeDouble(extent.w);
            file.writeDouble(extent.n);
            file.writeDouble(extent.e);
            file.writeDouble(extent.s);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Unable to save cell mapping " + path, ex);
            return;
        }
        for (Tile t : tiles) {
            t.save();
        }
    }

    /** Reads the header; the tile's values are read when it first comes into view. */
    public boolean load() {
        tiles.clear();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readLong();
            int level = file.readInt();
            storedVariables = file.readInt();
            file.readInt();
            extent = new WorldRect(file.readDouble(), file.readDouble(), file.readDouble(), file.readDouble());
            LocalRect cells = new LocalRect();
            Tile tile = new Tile(new WorldRect(extent.w, extent.n, extent.e, extent.s), cells, level, 0, path);
            tile.load(level, 0);
            cellSize = extent.width() / Math.max(1, tile.getCellRect().width());
            tile.deactivate();
            tiles.add(tile);
            return true;
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to load cell mapping " + path, ex);
            return false;
        }
    }

    /** Finds the cells in view and where they fall on the map; the tiles in view read their values. */
    public void update(MapData view) {
        if (extent == null || cellSize <= 0) {
            return;
        }
        WorldRect seen = view.getWorldBounds();
        location.init((int) Math.floor((seen.w - extent.w) / cellSize),
                (int) Math.floor((extent.n - seen.n) / cellSize),
                (int) Math.floor((seen.e - extent.w) / cellSize),
                (int) Math.floor((extent.n - seen.s) / cellSize));
        for (Tile tile : tiles) {
            LocalRect cells = tile.getCellRect();
            location.l = Math.max(location.l, cells.l);
            location.t = Math.max(location.t, cells.t);
            location.r = Math.min(location.r, cells.r);
            location.b = Math.min(location.b, cells.b);
        }
        pixels.init(view.toPixelX(extent.w + location.l * cellSize), view.toPixelY(extent.n - location.t * cellSize),
                view.toPixelX(extent.w + (location.r + 1) * cellSize), view.toPixelY(extent.n - (location.b + 1) * cellSize));
        for (Tile tile : tiles) {
            try {
                tile.update(location);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to read tile of " + path, ex);
            }
        }
    }

    /** The cells in view colored by the frame, with the map pixels they cover; null when none are in view. */
    public TileImage render(ResultFrame frame) {
        if (location.r < location.l || location.b < location.t) {
            return null;
        }
        TileImage image = new TileImage(location.width() + 1, location.height() + 1, BufferedImage.TYPE_INT_ARGB);
        WritableRaster raster = image.getRaster();
        for (Tile tile : tiles) {
            try {
                tile.fillRaster(raster, location, frame);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to draw tile of " + path, ex);
            }
        }
        image.setBounds(pixels.l, pixels.t, pixels.r, pixels.b);
        return image;
    }

    public void dispose() {
        tiles.clear();
    }
}
