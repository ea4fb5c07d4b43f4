/*
 * Collects cells, a destination path and a layer name, then validates them and picks a
 * DiscretizationStore from the destination's extension: .mod gives a ModGridWriter and .sqlite a
 * SqliteGridWriter.
 */
package hms.discretization.source;

import hms.discretization.CellRecord;
import hms.discretization.GridCell;

import java.util.List;

/**
 * Builder class to create a discretization store
 *
 */
public class GridWriterBuilder {
    List cells;
    String destination, layerName;
    boolean validated;

    public GridWriterBuilder setCells(List cells) {
        this.cells = cells;
        return this;
    }

    public GridWriterBuilder setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public GridWriterBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }


    public DiscretizationStore build() {

        if (this.cells == null) {
            throw new IllegalArgumentException("List of travel length grid cells is required");
        }
        if (this.destination == null) {
            throw new IllegalArgumentException("Path to destination is required");
        }


        // Extension tests use String.matches on the whole path and are case-sensitive; any other
        // destination throws.
        if (this.destination.matches(".*\\.mod")) {
            return new ModGridWriter(this);
        }
        if (this.destination.matches(".*\\.sqlite")) {

            // SQLite output writes each cell's WKB geometry and spatial reference, so every
            // element must be a CellRecord; an element that is not a GridCell fails the cast with
            // ClassCastException, and an empty list passes.
            for (Object c : this.cells) {
                GridCell cell = (GridCell) c;
                if (!(cell instanceof CellRecord)) {
                    throw new IllegalStateException(
                            "Grid cells must be geo-referenced");
                }
            }

            return new SqliteGridWriter(this);
        }

        throw new IllegalArgumentException(
                "Incompatible destination format");

    }

}
