/*
 * Adds depth to a single-band elevation raster around and inside a geometry and returns a new
 * FloatRaster. burn first adds equal increments over nested buffer rings, from the widest inwards,
 * so the change tapers away from the feature. It then adds one more increment and the final depth
 * to cells the geometry itself covers, where a caller-supplied mask allows. getBufferMask reports
 * the cells the rings can reach, and buffering progress is fired as "progress" percentages.
 */
package hms.terrain;

import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.codec.GeometryRasterizer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.buffer.BufferParameters;

public class TerrainBurner {
    
    private final Geometry geometry;
    
    private final FloatRaster terrain;
    
    private final double noDataValue;
    
    private final int bufferSteps;
    
    private final float totalDepth;
    
    private final float finalDepth;
    
    /**
     * Caller's per-cell mask: 1 lets burn's geometry-cell additions touch a cell and 0 keeps them
     * out, while ring increments ignore it. burn reads it with no null or length check, so it must
     * cover the whole grid.
     */
    private final byte[] mask;
    
    private final GridDefinition grid;
            
    private final String crs;
    
    /**
     * Buffer distance per step in CRS units, the mean of |dx| and |dy|; dx 10 and dy −10 give 10.
     */
    private final double cellSize;
    
    /**
     * Cells the geometry itself covers, rasterized once here and used by both burn and
     * getBufferMask.
     */
    private final byte[] geometryMask;
            
    private final PropertyChangeSupport changeSupport;

    TerrainBurner(TerrainBurnerBuilder builder) {
        this.terrain = builder.terrain;
        this.noDataValue = builder.noDataValue;
        this.geometry = builder.geometry;
        this.bufferSteps = builder.bufferSteps;
        this.totalDepth = builder.totalDepth;
        this.finalDepth = builder.finalDepth;
        this.mask = builder.mask;
        this.grid = terrain.getGrid();
        double dx = grid.getDx();
        double dy = grid.getDy();
        this.crs = grid.getCrs();
        this.cellSize = (Math.abs(dx) + Math.abs(dy)) / 2;
        this.geometryMask = GeometryRasterizer.newBuilder()
                .withGeometry(geometry)
                .withSrs(crs)
                .withGrid(grid)
                .build()
                .rasterize();
        this.changeSupport = new PropertyChangeSupport(this);
    }
    
    public static TerrainBurnerBuilder builder() {
        return new TerrainBurnerBuilder();
    }
    
    public FloatRaster burn() {
        float[] values = terrain.getBand(1);
        // Depth per step: totalDepth 5 with 4 steps gives 1. Since the rings are nested, a cell d
        // cells out (1 ≤ d ≤ 4) gets 5 − d increments. A geometry cell with mask 1 gets all 4 plus
        // one more, 5 in total, before the final depth.
        float increment = totalDepth / (bufferSteps + 1);
        AtomicInteger processedCount = new AtomicInteger();
        int numGeom = geometry.getNumGeometries();
        // Progress counts one unit per part per ring; with 0 steps the count is 0 and no progress
        // is fired.
        int totalCount = numGeom * bufferSteps;
        // With bufferSteps 0 or less, both ring and geometry increments are skipped and only the
        // final depth is applied.
        if (bufferSteps > 0) {
            for (int i = bufferSteps; i > 0; i--) {
                Collection geoms = new ArrayList<>();
                for (int j = 0; j < numGeom; j++) {
                    Geometry subgeom = geometry.getGeometryN(j);
                    // Parts are buffered one by one with round caps and 8 segments per quarter
                    // circle, then unioned. The ring reaches a hair past i cells, so a cell whose
                    // centre is exactly i cells away (beside the line or beyond either end) is in it.
                    Geometry buffered = subgeom.buffer((i + 1e-6) * cellSize, 
                            8, 
                            BufferParameters.CAP_ROUND);
                    geoms.add(buffered);
                    float progress = processedCount.incrementAndGet();
                    double pct = progress / (float) totalCount * 100.0f;
                    changeSupport.firePropertyChange("progress", null, pct);
                }
                // Union merges overlapping part buffers, so a cell covered by several parts is
                // raised once per ring.
                Geometry iterationGeometry = new GeometryFactory()
                        .buildGeometry(geoms)
                        .union();
                byte[] subMask = GeometryRasterizer.newBuilder()
                        .withGeometry(iterationGeometry)
                        .withSrs(crs)
                        .withGrid(grid)
                        .build()
                        .rasterize();
                for (int j = 0; j < subMask.length; j++) {
                    if (subMask[j] == 1 && values[j] != noDataValue) {
                        values[j] += increment;
                    }
                }
            }
            for (int i = 0; i < geometryMask.length; i++) {
                if (geometryMask[i] == 1 && values[i] != noDataValue 
                        && mask[i] == 1) {
                    values[i] += increment;
                    // A sum that lands exactly on the no-data value moves to the next float up so
                    // it is not read later as no data.
                    if (values[i] == noDataValue) {
                        values[i] = Math.nextUp(values[i]);
                    }
                }
            }
        }
        for (int i = 0; i < geometryMask.length; i++) {
            if (geometryMask[i] == 1 && values[i] != noDataValue 
                    && mask[i] == 1) {
                // finalDepth is added to masked geometry cells whether or not buffering ran;
                // negative depths lower the surface.
                values[i] += finalDepth;
                if (values[i] == noDataValue) {
                    values[i] = Math.nextUp(values[i]);
                }
            }
        }
        // The returned raster uses the same grid and the no-data value passed in, holding the
        // values array read from band 1.
        return FloatRaster.builder()
                .setGrid(grid)
                .setBands(1)
                .setData(values).setNoData((float) noDataValue)
                .build();
    }

    public byte[] getBufferMask() {
        // When no rings add depth, the footprint is just the geometry, and the same geometryMask
        // array is returned.
        if (totalDepth == 0 || bufferSteps <= 0) {
            return geometryMask;
        }
        // Otherwise the whole geometry is buffered once by the widest ring distance, with the same
        // settings as burn, giving every cell the rings could raise.
        Geometry temp = geometry.buffer((bufferSteps + 1e-6) * cellSize, 
                8, 
                BufferParameters.CAP_ROUND);
        return GeometryRasterizer.newBuilder()
                .withGeometry(temp)
                .withSrs(crs)
                .withGrid(grid)
                .build()
                .rasterize();
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
