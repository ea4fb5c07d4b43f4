package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.element.ElementType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Links with a reach at one end are pinned (ReachLink as PinnedLink): when an element is placed
 * again (BasinElement4.updatePosition, as a GIS feature places it), the reach ends joined to it
 * follow, and a moved reach carries the element at its downstream end.
 */
class ReachEndsFollowElementTest {

    @Test
    void reachEndsStayOnTheElementsTheyJoin(@TempDir Path dir) {
        Basin basin = new Basin("Pins", "", dir.resolve("Pins.basin").toString());
        BasinElement4 upper = basin.createElement("J-1", ElementType.JUNCTION);
        BasinElement4 reach = basin.createElement("R-1", ElementType.REACH);
        BasinElement4 outlet = basin.createElement("J-2", ElementType.JUNCTION);
        assertEquals(0, upper.linkTo(reach, false));
        assertEquals(0, reach.linkTo(outlet, false));

        upper.getModel().setPosition(10, 20);
        upper.updatePosition();
        assertEquals(10, reach.getModel().getUpstreamX(), 1e-9);
        assertEquals(20, reach.getModel().getUpstreamY(), 1e-9);

        outlet.getModel().setPosition(300, 400);
        outlet.updatePosition();
        assertEquals(300, reach.getModel().getX(), 1e-9);
        assertEquals(400, reach.getModel().getY(), 1e-9);
        assertEquals(10, reach.getModel().getUpstreamX(), 1e-9);

        reach.getModel().setPosition(500, 600);
        reach.updatePosition();
        assertEquals(500, outlet.getModel().getX(), 1e-9);
        assertEquals(600, outlet.getModel().getY(), 1e-9);
        assertEquals(10, upper.getModel().getX(), 1e-9);
    }
}
