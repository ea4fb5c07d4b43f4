package hms.model.basin.kwave;

import hms.model.basin.CrossSectionShape;

/**
 * The hydraulics of a reach's routing channel as the reach's sediment model reads them while it
 * computes (transport potential methods, erosion limiters). The reach hands the channel of its
 * route to the sediment model once the route is prepared; the sediment model then sets the
 * discharge of each step, and the depth follows from the channel's own rating.
 * <p>
 * Lengths are in the channel's unit system (m or ft), the discharge in m3/s or cfs.
 */
public class RouteSedimentAdapter {

    private final BasinChannel channel;
    private double discharge;

    public RouteSedimentAdapter(BasinChannel channel) {
        this.channel = channel;
    }

    /** Sets the discharge through the channel for the step being computed. */
    public void setDischarge(double discharge) {
        this.discharge = discharge;
    }

    /** The discharge through the channel in the step being computed. */
    public double getDischarge() {
        return discharge;
    }

    /** The flow depth of the channel at the current discharge (0 when there is no flow). */
    public double getDepth() {
        return channel.depthForFlow(discharge);
    }

    /**
     * The depth the channel gives the transport equations at the current discharge, its flow
     * depth; the reach's depth setting may lower it further.
     */
    public double getLimit() {
        return getDepth();
    }

    public double getMaxDepth() {
        return getLimit();
    }

    /** The bottom width of the channel; for a channel without one, its top width at the depth. */
    public double getWidth() {
        if (channel instanceof KWaveChannel kwave) {
            return kwave.getShape().equals(CrossSectionShape.TRIANGLE) ? 0.0 : kwave.getWidth().value();
        }
        return channel.topWidth(getDepth());
    }

    /**
     * The side slope of the channel (horizontal per vertical); 0 for a channel without one (also a
     * rectangular, deep or circular kinematic wave channel, whose side slope is not given).
     */
    public double getSideSlope() {
        if (channel instanceof KWaveChannel kwave && (kwave.getShape().equals(CrossSectionShape.TRAPEZOID)
                || kwave.getShape().equals(CrossSectionShape.TRIANGLE))) {
            return kwave.getSideSlope().value();
        }
        return 0.0;
    }

    /** The energy slope of the channel. */
    public double getSlope() {
        return channel.getEnergySlopeValue().value();
    }

    /** The length of the channel. */
    public double getLength() {
        return channel.getLengthValue().value();
    }
}
