/*
 * Carries one grid read, its index and the GridRecord it came from as a single item on that
 * record's loadQueue, as built by GridReaderTask.
 */
package hms.model.data;

import hec.heclib.grid.GridData;
import hec.heclib.util.intContainer;

/**
 * Assists the queuing of grid data.
 */
class GridEntry {
    public GridData grid;
    public intContainer gridIndex;
    final GridRecord source;

    public GridEntry(GridRecord source, GridData grid, intContainer gridIndex) {
        this.source = source;
        this.grid = grid;
        this.gridIndex = gridIndex;
    }
}
