/*
 * Plugs the Wilcock bed-load choice into the basin sediment model's transport potentials: it
 * reports its kind as WILCOCK and hands each erosion-rate request to the base class's computeWith
 * under SedimentKind.WILCOCK.
 */
package hms.model.basin.sediment2;

import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentKind;

/**
 * Wilcock-Crowe (2003) bed load, computed by the reach sediment model's {@link hms.model.basin.sediment.WilcockTransport}.
 */
public class WilcockTransport extends TransportPotential {

    public WilcockTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
    }

    public WilcockTransport(WilcockTransport rhs, SedimentModel parent) {
        super(rhs, parent);
    }

    /**
     * The kind written to project files as "Wilcock", the enum's label.
     */
    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.WILCOCK;
    }

    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        // The concentration argument is not passed on; only the reach details, flow and step
        // length go to computeWith.
        return computeWith(SedimentKind.WILCOCK, rd, flow, dtStep);
    }
}
