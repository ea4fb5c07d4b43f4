/*
 * Links two element nodes so that moving one end drags the other to match, keeping the drawn
 * connection joined.
 */
package hms.model.basin;

import hms.model.element.ElementType;

/**
 * Extension of LinkBase to represent a pinned link
 *
 */
public class PinnedLink extends LinkBase {
    public PinnedLink(ElementNode source, ElementNode destination) {
        super(source, destination);
    }

    @Override
    public LinkType getLinkType() {
        return LinkType.PINNED;
    }

    // Moves the other endpoint so that both stay joined; a reach joins at its end point.
    @Override
    public void onEndpointChanged(ElementNode endpoint) {
        if (endpoint.getElementType().equals(ElementType.REACH)) {
            if (endpoint.equals(getDestination())) {
                if (getSource().getElementType().equals(ElementType.REACH)) {
                    // When both ends are reaches and the destination moved, the destination's
                    // start is put back on the source reach's end point.
                    getDestination().getLocation().setLocation(getSource().getLocation().getEndX(), getSource().getLocation().getEndY());
                } else {
                    // A moved destination reach pulls a non-reach source to the reach's start
                    // point.
                    getSource().getLocation().setLocation(endpoint.getLocation().getX(), endpoint.getLocation().getY());
                }
            } else {
                // A moved source reach carries the destination to its end point.
                getDestination().getLocation().setLocation(endpoint.getLocation().getEndX(), endpoint.getLocation().getEndY());
            }
        } else if (endpoint.equals(getDestination())) {
            // A moved non-reach destination sets the source's end location to the destination's
            // position.
            getSource().getLocation().setEndLocation(endpoint.getLocation().getX(), endpoint.getLocation().getY());
        } else {
            getDestination().getLocation().setLocation(endpoint.getLocation().getX(), endpoint.getLocation().getY());
        }
    }
}
