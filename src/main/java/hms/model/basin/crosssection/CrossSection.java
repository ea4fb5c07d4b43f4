package hms.model.basin.crosssection;

import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.RouteSedimentAdapter;

/**
 * A reach's channel section at the flow it carries in the step being computed, as the basin
 * sediment model's transport and routing methods read it: the depth, top width, flow area and
 * hydraulic radius follow from the channel's rating at the discharge the reach's sediment model
 * computes with (its route adapter's); the slope, Manning's n and length are the channel's.
 * Lengths are in the channel's unit system.
 */
public class CrossSection {

    private final BasinChannel channel;
    private final RouteSedimentAdapter adapter;

    public CrossSection(BasinChannel channel, RouteSedimentAdapter adapter) {
        this.channel = channel;
        this.adapter = adapter;
    }

    /** The flow through the section in the step being computed. */
    public double getFlow() {
        return adapter.getDischarge();
    }

    /** The flow depth at the flow. */
    public double getDepth() {
        return getFlow() > 0.0 ? channel.depthForFlow(getFlow()) : 0.0;
    }

    /** The flow area of the channel at another flow. */
    public double getFlowArea(double flow) {
        return flow > 0.0 ? channel.flowArea(channel.depthForFlow(flow)) : 0.0;
    }

    public double getTopWidth() {
        return channel.topWidth(getDepth());
    }

    /** The flow area at the flow. */
    public double getFlowArea() {
        return getDepth() > 0.0 ? channel.flowArea(getDepth()) : 0.0;
    }

    /** The hydraulic mean depth: the flow area over the top width. */
    public double getMeanDepth() {
        double width = getTopWidth();
        return width > 0.0 ? getFlowArea() / width : 0.0;
    }

    /** The flow area over the wetted perimeter. */
    public double getHydraulicRadius() {
        double perimeter = getDepth() > 0.0 ? channel.wettedPerimeter(getDepth()) : 0.0;
        return perimeter > 0.0 ? getFlowArea() / perimeter : 0.0;
    }

    public double getSlope() {
        return channel.getEnergySlopeValue().value();
    }

    public double getManningN() {
        return channel.getManningsNValue().value();
    }

    public double getLength() {
        return channel.getLengthValue().value();
    }

    /** The length of channel that stores the reach's water: the reach's own length. */
    public double getStorageLength() {
        return getLength();
    }
}
