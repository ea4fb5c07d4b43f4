/*
 * Fits the Ackers-White method into the reach sediment model's transport potentials: it reports
 * its potential type and gets the erosion rate by handing the reach details, flow and step length
 * to computeWith under SedimentKind.ACKERS_WHITE.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Ackers-White (1973, coefficients of 1990) total load, computed by the reach sediment model's {@link hms.model.basin.sediment.AckersWhiteTransport}.
 */
public class AckersWhiteTransport extends TransportPotential {

    public AckersWhiteTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    /**
     * Builds this potential from rhs for the parent model through TransportPotential's copy
     * constructor.
     */
    public AckersWhiteTransport(AckersWhiteTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.ACKERS_WHITE;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // The concentration argument is not passed on; the kind alone picks the formula.
        return computeWith(SedimentKind.ACKERS_WHITE, rd, flow, dtStep);
    }
}
