package hms.discretization;

import org.locationtech.jts.geom.Geometry;

/**
 * GridCellIntersector sorts on getId in natural order, so it must not return null.
 */
public interface GridCell {
    int getColumn();
    int getRow();
    String getId();
    double getArea();
    double getElevation();
    Geometry getGeometry();

    /** The size of the cell: the larger side of its geometry's bounding box. */
    default double getCellSize() {
        var envelope = getGeometry().getEnvelopeInternal();
        return Math.max(envelope.getWidth(), envelope.getHeight());
    }
}
