package hms.model.basin.sediment2;

import hms.MessageLog;
import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentParams;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A sediment transport potential method of a basin's sediment model (001 {@link SedimentModel}):
 * the amount of a grain class a reach's flow carries in a step ({@link #computeErosionRate}). The
 * non-cohesive methods are the transports of the reach sediment model
 * ({@link hms.model.basin.sediment.SedimentParams} of the same kind), computed on the reach's
 * sediment model ({@link #computeWith}); Laursen-Copeland and the cohesive method compute from the
 * reach's cross section. A method is written as "Sediment Transport Potential: name" followed by
 * its parameters, and read back from the records after it.
 */
public abstract class TransportPotential {

    /** The fall velocity method the transport computes with: the sediment model's. */
    public final class FallVelocity {
        public FallVelocityMethod getMethod() {
            return parent == null ? FallVelocityMethod.UNSPECIFIED : parent.getFallVelocityMethod();
        }
    }

    private final SedimentModel parent;
    private final int unitSystem;
    private boolean modified;
    private final List<TransportPotentialListener> listeners = new ArrayList<>();

    protected TransportPotential(SedimentModel parent, int unitSystem) {
        this.parent = parent;
        this.unitSystem = unitSystem;
    }

    protected TransportPotential(TransportPotential rhs, SedimentModel parent) {
        this.parent = parent;
        this.unitSystem = rhs.unitSystem;
    }

    public abstract TransportPotentialMethod getPotentialType();

    public TransportPotentialMethod getMethod() {
        return getPotentialType();
    }

    public SedimentModel getParent() {
        return parent;
    }

    public FallVelocity getFallVelocity() {
        return new FallVelocity();
    }

    /** The number of problems in the method's parameters; a method without any has none. */
    public int validate(MessageLog messageLog) {
        return 0;
    }

    /** Switches the display units of the method's parameters; a method without any has none. */
    public void setUnitIndex(int index) {
    }

    /** The grain classes changed in number; the methods keep no values per class. */
    public void resizeGrainClasses(int count) {
    }

    /**
     * The amount of the flow's grain class the reach's flow takes up in a step of dtStep seconds
     * (tonnes; short tons in the English unit system).
     */
    public abstract double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep);

    /**
     * The transport of the flow's grain class by the reach sediment model's method of the kind,
     * with the reach's channel at the flow's rate.
     */
    protected double computeWith(SedimentKind kind, ReachDetails rd, SedimentFlow flow, double dtStep) {
        BasinModel model = rd.getSedimentModel();
        rd.getRouteAdapter().setDischarge(flow.getFlowRate());
        SedimentParams method = SedimentParams.create(kind, null, rd.getReach().getUnitSystem());
        return method.computeTransport(model, flow.getGrade(), flow.getFlowRate(), dtStep);
    }

    /** The hydraulic radius of the reach's channel at its current flow. */
    public double getHydraulicRadius(ReachDetails rd) {
        return rd.getCrossSection().getHydraulicRadius();
    }

    public void readParameters(List<PropertyEntry> entries) {
    }

    public void read(List<PropertyEntry> entries) {
        readParameters(entries);
    }

    public void writeSummary(PrintWriter out) {
        out.println("     Sediment Transport Potential: " + getPotentialType());
    }

    public void write(PrintWriter out) {
        writeSummary(out);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** The listeners of the method, in the order they came; a copy. */
    public List<TransportPotentialListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    void addListener(TransportPotentialListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(TransportPotentialListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
