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
}
