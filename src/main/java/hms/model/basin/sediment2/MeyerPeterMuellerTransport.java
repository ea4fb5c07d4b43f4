/*
 * Selects Meyer-Peter and Mueller as a reach's transport potential: getPotentialType reports it,
 * and the erosion rate is handed to the inherited computeWith with the matching SedimentKind.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Meyer-Peter and Mueller (1948) bed load, computed by the reach sediment model's {@link hms.model.basin.sediment.MeyerPeterMuellerTransport}.
 */
public class MeyerPeterMuellerTransport extends TransportPotential {

    public MeyerPeterMuellerTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    public MeyerPeterMuellerTransport(MeyerPeterMuellerTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.MEYER_PETER_MUELLER;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // Only the reach details, flow and step reach computeWith; the concentration is not passed
        // on.
        return computeWith(SedimentKind.MEYER_PETER_MUELLER, rd, flow, dtStep);
    }
}
