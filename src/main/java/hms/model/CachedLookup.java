package hms.model;

import hec.heclib.grid.GridInfo;

import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.terrain.raster.Grid;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Finds and keeps, per element location, the indices of the grid cells the location covers, so a
 * met method asks the grid geometry once per location and reads values from a CachedGrid by them.
 * A lookup built with offsets looks the locations up on the grid moved by those offsets (a storm
 * moved onto the basin). clear forgets the indices found; release and invalidate mark the lookup
 * stale (isValid, isCurrent false) so that its owner builds a new one.
 */
public class CachedLookup {
    private final Grid grid;
    private final Map<Locatable, int[]> indices = new HashMap<>();
    private volatile boolean valid = true;

    public CachedLookup(Grid grid) {
        this.grid = grid;
    }

    public CachedLookup(FloatRaster raster) {
        this(toGrid(raster.getGrid()));
    }

    /** A lookup on the cells of a DSS grid record (cell indices counted from the origin). */
    public CachedLookup(GridInfo info) {
        this(Grid.builder()
                .originX((double) info.getLowerLeftCellX() * info.getCellSize())
                .originY((double) info.getLowerLeftCellY() * info.getCellSize())
                .cellWidth(info.getCellSize())
                .cellHeight(info.getCellSize())
                .columns(info.getNumberOfCellsX())
                .rows(info.getNumberOfCellsY())
                .projection(info.getSpatialReferenceSystem())
                .build());
    }

    private static Grid toGrid(GridDefinition definition) {
        return Grid.builder()
                .originX(definition.getOriginX())
                .originY(definition.getOriginY())
                .cellWidth(definition.getDx())
                .cellHeight(definition.getDy())
                .columns(definition.getNx())
                .rows(definition.getNy())
                .projection(definition.getCrs())
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The indices of the cells the location covers, found once and then kept. */
    public int[] lookup(Locatable location) {
        synchronized (indices) {
            return indices.computeIfAbsent(location, l -> l.getCellIndices(grid));
        }
    }

    public int[] getIndices(Locatable location) {
        return lookup(location);
    }

    public int[] getCellIndices(Locatable location) {
        return lookup(location);
    }

    public int[] indexOf(Locatable location) {
        return lookup(location);
    }

    public int[] getIndexes(Locatable location) {
        return lookup(location);
    }

    /** Forgets the indices found so far. */
    public void clear() {
        synchronized (indices) {
            indices.clear();
        }
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isCurrent() {
        return valid;
    }

    /** Marks the lookup stale and forgets its indices. */
    public void invalidate() {
        valid = false;
        clear();
    }

    public void release() {
        invalidate();
    }

    public static final class Builder {
        private Grid grid;
        private Quantity<Length> offsetX;
        private Quantity<Length> offsetY;

        public Builder withGrid(Grid grid) {
            this.grid = grid;
            return this;
        }

        public Builder withGrid(FloatRaster raster) {
            this.grid = toGrid(raster.getGrid());
            return this;
        }

        public Builder withOffsetX(Quantity<Length> offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder withOffsetY(Quantity<Length> offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /** A lookup on the grid moved by the offsets (none given: not moved). */
        public CachedLookup build() {
            if (offsetX == null && offsetY == null) {
                return new CachedLookup(grid);
            }
            Quantity<Length> zero = Quantities.getQuantity(0, Units.METRE);
            return new CachedLookup(grid.translate(offsetX == null ? zero : offsetX, offsetY == null ? zero : offsetY));
        }
    }
}
