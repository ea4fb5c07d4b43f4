package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.ReservoirElement;

/**
 * The message log of a hydraulic structure: its element's log, which the structure's messages
 * name (getElementName), and the element's route, which the structure asks for the reservoir's
 * outflow and tells when the structure's layout changed (notifyRouteReset).
 */
public class StructureLog implements MessageLog {

    private final HydraulicStructure structure;

    StructureLog(HydraulicStructure structure) {
        this.structure = structure;
    }

    @Override
    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        if (structure.getElement() instanceof MessageLog log) {
            log.reportError(code, args, level, destination);
        }
    }

    /** The name of the structure's element. */
    public String getName() {
        return structure.getElement() == null ? "" : structure.getElement().getName();
    }

    public String getElementName() {
        return getName();
    }

    /** The reservoir's outflow value (its route's peak outflow); 0 for a structure of another element. */
    public double getOutflowValue() {
        if (structure.getElement() instanceof ReservoirElement reservoir && reservoir.getRouteElement() != null) {
            return reservoir.getOutflowValue();
        }
        return 0.0;
    }

    /** The structure's levels changed: the element is to be saved and its route computed again. */
    public void notifyRouteReset() {
        structure.setModified();
    }
}
