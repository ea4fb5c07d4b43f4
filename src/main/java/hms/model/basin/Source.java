package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.basin.source.SourceSedimentMethod;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.util.List;

/**
 * A source element: it puts a flow into the network by its inflow method (none, the flow of a
 * discharge gage over the run's window, or a constant flow) and has a sediment method (none until
 * one is chosen). Its block of the basin file gives the method ("Flow Method": None, Discharge
 * Gage or Constant Flow), the gage ("Flow Gage") and the flow ("Constant Flow").
 */
public class Source extends SourceElement {

    private SourceInflowMethod inflowMethod = SourceInflowMethod.ZERO_FLOW;
    private String flowGage = "";
    private double constantFlow;
    private SourceSedimentMethod sedimentMethod;
    /** The gage of the gage inflow method, read for the run's window when the run starts. */
    private ObservedFlowGage gage;

    public Source(String name, int index, int type, Basin network, double x, double y, double width,
            double height) {
        super(name, index, type, network, x, y, width, height);
    }

    public SourceInflowMethod getInflowMethod() {
        return inflowMethod;
    }

    public void setInflowMethod(SourceInflowMethod method) {
        if (method != inflowMethod) {
            inflowMethod = method;
            componentChanged();
        }
    }

    /** The name of the discharge gage of the gage inflow method; empty when none is chosen. */
    public String getFlowGage() {
        return flowGage;
    }

    public void setFlowGage(String name) {
        flowGage = name == null ? "" : name.trim();
    }

    /** The flow of the constant flow method. */
    public double getConstantFlow() {
        return constantFlow;
    }

    public void setConstantFlow(double flow) {
        constantFlow = flow;
    }

    public SourceSedimentMethod getSedimentMethod() {
        return sedimentMethod;
    }

    public void setSedimentMethod(SourceSedimentType type) {
        sedimentMethod = type == null || type == SourceSedimentType.ZERO ? null : new SourceSedimentMethod(type);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SOURCE;
    }

    /** Reads the inflow method, gage and flow of the source's block of the basin file; returns 0. */
    @Override
    public int readRecords(List records) {
        readCommonProperties(records);
        for (Object o : records) {
            if (!(o instanceof PropertyEntry record)) {
                continue;
            }
            // the reader gives keywords without their blanks ("FlowMethod")
            String key = record.getKey() == null ? "" : record.getKey().replace(" ", "");
            String value = record.getValue() == null ? "" : record.getValue().trim();
            if (key.equalsIgnoreCase("FlowMethod")) {
                for (SourceInflowMethod method : SourceInflowMethod.values()) {
                    if (method.getLabel().equalsIgnoreCase(value)) {
                        inflowMethod = method;
                    }
                }
                record.processed = true;
            } else if (key.equalsIgnoreCase("FlowGage")) {
                flowGage = value;
                record.processed = true;
            } else if (key.equalsIgnoreCase("ConstantFlow")) {
                try {
                    constantFlow = Double.parseDouble(value);
                    record.processed = true;
                } catch (NumberFormatException e) {
                    // left unprocessed: the reader reports it
                }
            }
        }
        return 0;
    }

    /** Writes the source's lines of its block: those of every element, then its inflow method. */
    @Override
    public void writeData(java.io.PrintWriter writer) {
        super.writeData(writer);
        writer.println("     Flow Method: " + inflowMethod.getLabel());
        if (!flowGage.isEmpty()) {
            writer.println("     Flow Gage: " + flowGage);
        }
        if (inflowMethod == SourceInflowMethod.CONSTANT_FLOW) {
            writer.println("     Constant Flow: " + constantFlow);
        }
    }

    /** The source has no inputs: nothing upstream to compute. */
    @Override
    public int computeAt(HecTime time, boolean includeUpstream) {
        return 0;
    }

    @Override
    public void computeTimeSeries() {
    }

    /** A new run: the gage is read again for the run's window. */
    @Override
    public void resetForSimulation() {
        super.resetForSimulation();
        gage = null;
    }

    /**
     * The source's flow of the period: 0 with no inflow method, the constant flow, or the gage's
     * flow at the period (FAILED when the gage cannot be read for the run).
     */
    @Override
    public ComputeState computeStep(int step, HecTime now, int interval) {
        return computePeriod(step, now, interval);
    }

    @Override
    ComputeState computePeriod(int period, HecTime base, int recompute) {
        double flow = 0.0;
        if (inflowMethod == SourceInflowMethod.CONSTANT_FLOW) {
            flow = constantFlow;
        } else if (inflowMethod == SourceInflowMethod.GAGE_FLOW) {
            if (gage == null) {
                gage = new ObservedFlowGage(this);
                gage.setName(flowGage);
                if (gage.compute(getRun()) != 0) {
                    gage = null;
                    setComputeState(ComputeState.FAILED);
                    return ComputeState.FAILED;
                }
            }
            flow = gage.getObservedSeries().getValue(period);
        }
        getOutflow().setValue(period, flow);
        setComputeState(ComputeState.PERIOD_COMPUTED);
        return ComputeState.PERIOD_COMPUTED;
    }

    @Override
    public ComputeState newComputedState() {
        return ComputeState.BASIN_COMPUTED;
    }

    @Override
    public ParamRange getParameterInfo(NumericMethodParameter parameter) {
        return new ParamRange();
    }

    @Override
    public int fillParameter(NumericMethodParameter parameter, HecDouble value) {
        return 0;
    }

    @Override
    public void setParameter(NumericMethodParameter parameter, boolean locked) {
    }
}
