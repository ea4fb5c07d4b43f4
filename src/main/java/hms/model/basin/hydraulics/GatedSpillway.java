package hms.model.basin.hydraulics;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

import hms.model.project.Project2;
import hms.util.PropertyEntry;

/**
 * The gates of a reservoir's spillway (a broad-crested or ogee Weir), as its editors see the
 * spillway (Spillway): the weir computes, its gates pass the flow once it has any. In a basin file
 * a gate is a block "Gate: Sluice Gate" or "Gate: Tainter Gate" through "End Gate:" in the
 * spillway's block.
 */
public class GatedSpillway extends Spillway {

    private final Weir weir;

    GatedSpillway(Weir weir) {
        super(new ElementContext(weir));
        this.weir = weir;
    }

    /** The spillway's weir. */
    public Weir getWeir() {
        return weir;
    }

    @Override
    public StructureType getType() {
        return weir.getStructureType();
    }

    /** The number of problems of the gates' data and of their controls'. */
    @Override
    public int validate() {
        int errors = 0;
        for (Gate gate : getGates()) {
            errors += gate.validate();
            if (gate.getGateControl() != null) {
                errors += gate.getGateControl().validate();
            }
        }
        return errors;
    }

    @Override
    protected double getFlow(double stageUS) {
        return getCurrentFlow();
    }

    @Override
    protected double updateFlow(double stageUS) {
        setCurrentFlow(weir.getFlowAt(stageUS));
        return getCurrentFlow();
    }

    @Override
    public double getMinElevation() {
        return weir.getCrestElevation();
    }

    /** Writes the gates' blocks. */
    @Override
    public void writeDetails(PrintWriter writer) {
        for (Gate gate : getGates()) {
            gate.writeDetails(writer);
        }
    }

    /** Reads the records of one gate's block ("Gate: kind" first). */
    @Override
    public void readProperties(List<PropertyEntry> properties) {
        if (properties.isEmpty()) {
            return;
        }
        Gate gate = addGate(GateMethod.of(properties.get(0).value));
        if (gate != null) {
            gate.readProperties(properties.subList(1, properties.size()));
        }
    }

    /** The flow of the gates with the pool at the elevation, at the time of the step. */
    double flow(double elevation, LocalDateTime time) {
        return flow(elevation, time, null, 0.0);
    }

    /** The same with the gate given (none: null) raised to the opening given. */
    double flow(double elevation, LocalDateTime time, Gate raised, double opening) {
        double head = elevation - weir.getCrestElevation();
        double q = 0.0;
        for (Gate gate : getGates()) {
            q += gate.flow(head, gate == raised ? opening : gate.getOpening(time), weir.getCoefficient(), weir.gravity());
        }
        return q;
    }

    /** The gates' controls take what they need before a run that starts at the time given. */
    void startRun(LocalDateTime start, int intervalMinutes) {
        for (Gate gate : getGates()) {
            if (gate.getGateControl() != null) {
                gate.getGateControl().startRun(start, runEnd(start), intervalMinutes);
            }
        }
    }

    /** The end of the run the spillway's element computes in; the start outside a run. */
    private LocalDateTime runEnd(LocalDateTime start) {
        Project2 run = getElement().getRun();
        return run == null ? start : run.getEndTime().getLocalDateTime();
    }
}
