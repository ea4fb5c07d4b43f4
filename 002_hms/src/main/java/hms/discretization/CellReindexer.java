/*
 * Recomputes grid column and row for a list of cells by projecting each CellRecord's x/y from
 * WGS84 into a target CRS and dividing by the cell size. Every other field is copied into a new
 * record. Cells of other GridCell types pass through unchanged, and the output keeps the input
 * order.
 */
package hms.discretization;

import hms.core.spatial.CoordinateTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

public class CellReindexer {
    static final Logger LOGGER = Logger.getLogger(CellReindexer.class.getName());

    private final List cells;
    private final String targetCrs;
    private final double cellSize;

    CellReindexer(CellReindexerBuilder builder) {
        this.cells = builder.cells;
        this.targetCrs = builder.targetCrs;
        this.cellSize = builder.cellSize;
    }

    public static CellReindexerBuilder builder() { return new CellReindexerBuilder(); }

    /**
     * One transformer serves every cell and is closed when the loop ends; the list must hold
     * GridCell objects or the cast in the consumer fails.
     */
    public List reindexCells(){
        ArrayList outCells = new ArrayList();

        try (CoordinateTransformer transformer = CoordinateTransformer.builder().fromWgs84()
                .to(targetCrs)
                .build()){
            this.cells.forEach((Consumer<GridCell>) gridCell -> {
                if (gridCell instanceof CellRecord){
                    CellRecord oldCell = (CellRecord) gridCell;
                    double[] target = transformer.transformPoint(oldCell.getX(), oldCell.getY());
                    double x = target[0];
                    double y = target[1];

                    // Floor rather than truncation keeps negative coordinates in the right cell:
                    // with cellSize 500, x 1250 gives column 2 and x -10 gives column -1, not 0.
                    int i = (int) Math.floor(x / cellSize);
                    int j = (int) Math.floor(y / cellSize);

                    // Passing the resolved WKT with the code satisfies the builder's reference
                    // check, and the builder drops it again when the code is nonzero. The x/y
                    // stored are the original values, not the projected ones.
                    outCells.add(CellRecord.builder()
                            .setId(gridCell.getId())
                            .setColumn(i)
                            .setRow(j)
                            .setArea(gridCell.getArea())
                            .setElevation(gridCell.getElevation())
                            .setDepth(oldCell.getDepth())
                            .setWkb(oldCell.getWkb())
                            .setSpatialRefCode(oldCell.getSpatialRefCode())
                            .setWkt(oldCell.getSpatialReference())
                            .setY(oldCell.getY())
                            .setX(oldCell.getX())
                            .build());
                }else{
                    outCells.add(gridCell);
                }
            });
        }


        return outCells;
    }


}
