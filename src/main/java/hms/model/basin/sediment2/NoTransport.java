/*
 * A transport potential that reports NONE and returns a zero erosion rate for every reach, flow,
 * concentration and step.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;

/**
 * No transport potential: the flow takes up nothing.
 */
public class NoTransport extends TransportPotential {

    public NoTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.NONE;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        return 0.0;
    }
}
