/*
 * Package-visible fields collect the intersector's settings through chained setters, with the
 * input and grid paths converted from strings. build checks that a target CRS is present and
 * passes the builder to the GridCellIntersector constructor, which copies each field.
 */
package hms.discretization;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public class GridCellIntersectorBuilder {
    Path inputPath;
    String layerName;
    String attributeField;
    Set subbasinIds;
    Path gridPath;
    String targetCrs;
    double cellSize;
    double minimumArea;
    boolean useAreaWeighting;
    boolean verbose;

    /**
     * Paths.get can throw InvalidPathException for a malformed string, so a bad path fails here
     * rather than at build.
     */
    public GridCellIntersectorBuilder setInputPath(String value) {
        this.inputPath = Paths.get(value);
        return this;
    }

    public GridCellIntersectorBuilder setLayerName(String value) {
        this.layerName = value;
        return this;
    }

    public GridCellIntersectorBuilder setAttributeField(String attributeField) {
        this.attributeField = attributeField;
        return this;
    }

    /**
     * Null, the default, means every feature in the layer is used; otherwise the values are
     * matched against the feature's attribute field read as a string.
     */
    public GridCellIntersectorBuilder setSubbasinIds(Set subbasinIds) {
        this.subbasinIds = subbasinIds;
        return this;
    }

    public GridCellIntersectorBuilder setGridPath(String value) {
        this.gridPath = Paths.get(value);
        return this;
    }

    public GridCellIntersectorBuilder setTargetCrs(String value) {
        this.targetCrs = value;
        return this;
    }

    public GridCellIntersectorBuilder setCellSize(double value) {
        this.cellSize = value;
        return this;
    }

    /**
     * Passed to each computer as its detailed flag.
     */
    public GridCellIntersectorBuilder setUseAreaWeighting(boolean value) {
        this.useAreaWeighting = value;
        return this;
    }

    public GridCellIntersectorBuilder setVerbose(boolean value) {
        this.verbose = value;
        return this;
    }

    /**
     * Only the target CRS is checked here; a missing input path, layer or grid path fails later
     * inside intersect.
     */
    public GridCellIntersector build() {
        if (targetCrs == null) {
            throw new IllegalArgumentException("No target CRS specified");
        }

        // verbose only adds this log line at build time.
        if (verbose) {
            GridCellIntersector.LOGGER.info(() -> "Minimum area threshold for grid cell creation: " + minimumArea + " Sq. Km");
        }

        return new GridCellIntersector(this);
    }
}
