/*
 * Collects the cells, target CRS and cell size for a CellReindexer; the cell list is handed over
 * as is, not copied.
 */
package hms.discretization;

import java.util.List;
import java.util.stream.Collectors;

public class CellReindexerBuilder {
    List cells;
    String targetCrs;
    double cellSize;

    public CellReindexerBuilder setCells(List cells) {
        this.cells = cells;
        return this;
    }

    public CellReindexerBuilder setTargetCrs(String targetCrs) {
        this.targetCrs = targetCrs;
        return this;
    }

    public CellReindexerBuilder setCellSize(double cellSize) {
        this.cellSize = cellSize;
        return this;
    }

    public CellReindexer build() {
        // This only warns when some cells are GridCell2 instances, and the reindexer is built
        // regardless. Cells must be set first, or the stream call throws a NullPointerException.
        List unreferenced = (List) cells.stream()
                .filter(o -> o instanceof GridCell2)
                .map(o -> (GridCell2) o)
                .collect(Collectors.toList());

        if(!unreferenced.isEmpty()){
            CellReindexer.LOGGER.warning(() -> "Cannot re-index unreferenced grid cells");
        }

        return new CellReindexer(this);
    }
}
