package hms.model.data;

import hms.grid.FloatRaster;

import java.time.LocalDateTime;

/**
 * One grid read for a time window (start to end), kept so that the met methods can read the
 * values of many elements from it without reading the record again. A value is asked for by the
 * cell indices a CachedLookup gives for an element: the mean of those cells, leaving out cells
 * without data; NaN when none has data. empty() is a window without a grid and without bounds,
 * whose values are all NaN.
 */
public final class CachedGrid {
    private static final CachedGrid EMPTY = new CachedGrid(null, null, null);

    private final FloatRaster raster;
    private final float[] values;
    private final LocalDateTime start;
    private final LocalDateTime end;

    private CachedGrid(FloatRaster raster, LocalDateTime start, LocalDateTime end) {
        this.raster = raster;
        this.values = raster == null ? new float[0] : raster.getBand(1);
        this.start = start;
        this.end = end;
    }

    public static CachedGrid empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public FloatRaster getRaster() {
        return raster;
    }

    public FloatRaster getGrid() {
        return raster;
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    public LocalDateTime getStartTime() {
        return start;
    }

    public LocalDateTime getEndTime() {
        return end;
    }

    public LocalDateTime startTime() {
        return start;
    }

    public LocalDateTime endTime() {
        return end;
    }

    /** Mean of the cells with these indices that hold data; NaN when none does. */
    public double getValue(int[] cellIndices) {
        if (cellIndices == null) {
            return Double.NaN;
        }
        float noData = raster == null ? Float.NaN : raster.getNoDataValue();
        double sum = 0.0;
        int count = 0;
        for (int index : cellIndices) {
            if (index < 0 || index >= values.length) {
                continue;
            }
            float value = values[index];
            if (Float.isNaN(value) || value == noData) {
                continue;
            }
            sum += value;
            count++;
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    public double getValueAt(int[] cellIndices) {
        return getValue(cellIndices);
    }

    public double valueAt(int[] cellIndices) {
        return getValue(cellIndices);
    }

    public static final class Builder {
        private FloatRaster raster;
        private LocalDateTime start;
        private LocalDateTime end;

        public Builder grid(FloatRaster raster) {
            this.raster = raster;
            return this;
        }

        public Builder raster(FloatRaster raster) {
            return grid(raster);
        }

        public Builder withRaster(FloatRaster raster) {
            return grid(raster);
        }

        public Builder start(LocalDateTime start) {
            this.start = start;
            return this;
        }

        public Builder startTime(LocalDateTime start) {
            return start(start);
        }

        public Builder withStart(LocalDateTime start) {
            return start(start);
        }

        public Builder end(LocalDateTime end) {
            this.end = end;
            return this;
        }

        public Builder endTime(LocalDateTime end) {
            return end(end);
        }

        public Builder withEnd(LocalDateTime end) {
            return end(end);
        }

        public CachedGrid build() {
            return new CachedGrid(raster, start, end);
        }
    }
}
