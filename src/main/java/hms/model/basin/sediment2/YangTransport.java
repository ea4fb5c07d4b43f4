/*
 * Plugs Yang's total-load choice into the basin sediment model's transport potentials: it reports
 * its kind as YANG and hands each erosion-rate request to the base class's computeWith under
 * SedimentKind.YANG.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Yang's unit stream power total load (1973, 1984), computed by the reach sediment model's {@link hms.model.basin.sediment.YangTransport}.
 */
public class YangTransport extends TransportPotential {

    public YangTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    public YangTransport(YangTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    /**
     * The kind written to project files as "Yang", the enum's label.
     */
    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.YANG;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // The concentration argument is not passed on; only the reach details, flow and step
        // length go to computeWith.
        return computeWith(SedimentKind.YANG, rd, flow, dtStep);
    }
}
