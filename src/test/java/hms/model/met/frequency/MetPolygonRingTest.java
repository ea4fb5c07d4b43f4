/*
 * Rings are built from flat x, y pairs by the ring helper, then checked for signed area before and
 * after orientCounterClockwise.
 */
package hms.model.met.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.terrain.Vertex;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ring of an HMR 52 storm footprint: signed shoelace area and counter-clockwise ordering. */
class MetPolygonRingTest {

    private static PolygonRing ring(double... xy) {
        List<Vertex> vertices = new ArrayList<>();
        // Takes consecutive pairs, so the argument count must be even or the last read goes out of
        // bounds.
        for (int i = 0; i < xy.length; i += 2) {
            vertices.add(new Vertex(xy[i], xy[i + 1]));
        }
        PolygonRing ring = new PolygonRing();
        ring.setCoordinates(vertices);
        return ring;
    }

    @Test
    void clockwiseRingIsReversedAndKeepsItsArea() {
        // a 4 by 2 rectangle given clockwise: negative area until it is reoriented
        PolygonRing ring = ring(0, 0, 0, 2, 4, 2, 4, 0);
        assertEquals(-8.0, ring.getSignedArea(), 1e-12);

        // Reversing order puts the last given corner (4, 0) first and (0, 0) at index 3.
        ring.orientCounterClockwise();
        assertEquals(8.0, ring.getSignedArea(), 1e-12);
        assertEquals(4.0, ring.getCoordinates().get(0).getX(), 1e-12);
        assertEquals(0.0, ring.getCoordinates().get(0).getY(), 1e-12);
        assertEquals(0.0, ring.getCoordinates().get(3).getX(), 1e-12);
    }

    @Test
    void counterClockwiseTriangleAndDegenerateRing() {
        // Counter-clockwise already: 6 × 3 / 2 = 9, and orientation keeps (0, 0) first.
        PolygonRing triangle = ring(0, 0, 6, 0, 0, 3);
        assertEquals(9.0, triangle.getSignedArea(), 1e-12);
        triangle.orientCounterClockwise();
        assertEquals(0.0, triangle.getCoordinates().get(0).getX(), 1e-12);

        // Two points enclose no area.
        assertEquals(0.0, ring(0, 0, 1, 1).getSignedArea(), 1e-12);
    }
}
