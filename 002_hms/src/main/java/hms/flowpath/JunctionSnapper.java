/*
 * Moves each junction onto whichever end of its downstream reach's geometry lies closer, changing
 * the junction's position object in place. Junctions with no downstream element, or whose
 * downstream element is not a reach, keep their position.
 */
package hms.flowpath;

import hms.model.basin.BasinElement4;
import hms.model.basin.GageLink;
import hms.model.element.ElementType;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Snaps junctions to the nearest end of their downstream reach.
 */
public class JunctionSnapper {

    private final GageLink elements;

    JunctionSnapper(JunctionSnapperBuilder builder) {
        this.elements = builder.elements;
    }

    public static JunctionSnapperBuilder builder() {
        return new JunctionSnapperBuilder();
    }

    public void snapJunctions() {
        List<BasinElement4> junctions = elements.getElementsOfType(ElementType.JUNCTION);
        for (BasinElement4 element : junctions) {
            BasinElement4 downstreamElement = element.getDownstreamBasinElement();
            if (downstreamElement != null && downstreamElement.getElementType() == ElementType.REACH) {
                Coordinate current = new Coordinate(element.getPosition().getX(), element.getPosition().getY());
                // Only the first and last vertices are compared, so interior vertices never become
                // snap targets.
                Coordinate[] reachVertices = downstreamElement.getGeometry().getCoordinates();

                int length = reachVertices.length;
                Coordinate startCoordinate = reachVertices[0];
                Coordinate endCoordinate = reachVertices[length - 1];

                double startDistance = current.distance(startCoordinate);
                double endDistance = current.distance(endCoordinate);

                // Ties go to the first vertex. Example: a junction at (0,0) with a reach from
                // (3,4) to (10,0) gives distances 5 and 10, so it moves to (3,4).
                Coordinate nearest = startDistance <= endDistance ? startCoordinate : endCoordinate;

                element.getPosition().setXY(nearest.getX(), nearest.getY());
            }
        }
    }
}
