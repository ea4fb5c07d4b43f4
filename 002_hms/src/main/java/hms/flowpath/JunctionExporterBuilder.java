package hms.flowpath;

import java.util.List;

/**
 * Collects the inputs for JunctionExporter. The element list is held by reference, so later
 * changes to it are seen by export().
 */
public class JunctionExporterBuilder {

    List elements;
    String destinationPath;
    String crs;

    /**
     * @param elements Junction elements to export
     * @return This builder object
     */
    public JunctionExporterBuilder setElements(List elements) {
        this.elements = elements;
        return this;
    }

    /**
     * @param destinationPath Path to write junction geometries
     * @return This builder object
     */
    public JunctionExporterBuilder setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

    /**
     * @param crs Coordinate reference system
     * @return This builder object
     */
    public JunctionExporterBuilder setCrs(String crs) {
        this.crs = crs;
        return this;
    }

    /**
     * @return Create new JunctionExporter with the specifications given from
     * the builder
     */
    public JunctionExporter build() {
        // All three values are required, because export() reads each one without checks.
        if (elements == null) {
            throw new IllegalArgumentException("Element list object must be provided");
        }
        if (destinationPath == null) {
            throw new IllegalArgumentException("Path to destination must be provided");
        }
        if (crs == null) {
            throw new IllegalArgumentException("Coordinate reference system must be provided");
        }

        return new JunctionExporter(this);
    }
}
