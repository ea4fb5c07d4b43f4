/*
 * Gives the Toffaleti transport potential by passing each grain class to the reach sediment
 * model's Toffaleti method; having no parameters of its own, it keeps the base class's validation
 * (no problems) and reading (nothing read).
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Toffaleti (1968) total load, computed by the reach sediment model's {@link hms.model.basin.sediment.ToffaletiTransport}.
 */
public class ToffaletiTransport extends TransportPotential {

    public ToffaletiTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    public ToffaletiTransport(ToffaletiTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.TOFFALETI;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // The concentration is not used; computeWith sets the reach's discharge to the class's
        // flow rate before computing the transport over dtStep.
        return computeWith(SedimentKind.TOFFALETI, rd, flow, dtStep);
    }
}
