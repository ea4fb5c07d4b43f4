/*
 * Selects Engelund-Hansen as a reach's transport potential: getPotentialType reports it, and the
 * erosion rate is handed to the inherited computeWith with the matching SedimentKind.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Engelund-Hansen (1967) total load, computed by the reach sediment model's {@link hms.model.basin.sediment.EngelundHansenTransport}.
 */
public class EngelundHansenTransport extends TransportPotential {

    public EngelundHansenTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    public EngelundHansenTransport(EngelundHansenTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.ENGELUND_HANSEN;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // The concentration argument is not passed on.
        return computeWith(SedimentKind.ENGELUND_HANSEN, rd, flow, dtStep);
    }
}
