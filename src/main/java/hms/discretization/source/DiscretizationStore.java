package hms.discretization.source;

import java.util.List;

/**
 * Writes a list of grid cells to a discretization file. GridWriterBuilder picks the kind from the
 * destination's extension: ".mod" (ModGridWriter, text) or ".sqlite" (SqliteGridWriter).
 */
public abstract class DiscretizationStore {

    /** The cells to write (GridCell instances). */
    protected final List cells;
    /** Path of the file written. */
    protected final String destination;
    /** Layer written in a database destination. */
    protected final String layerName;

    protected DiscretizationStore(GridWriterBuilder builder) {
        this.cells = builder.cells;
        this.destination = builder.destination;
        this.layerName = builder.layerName;
    }

    public static GridWriterBuilder builder() {
        return new GridWriterBuilder();
    }

    /** Writes the cells to the destination. */
    public abstract void write();
}
