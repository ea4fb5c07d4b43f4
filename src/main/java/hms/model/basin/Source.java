package hms.model.basin;

import hms.model.basin.source.SourceSedimentMethod;

/**
 * A source element as its editor and the network see it: the inflow method it puts flow into the
 * network by (none, a discharge gage, a constant flow) with the gage's name or the constant flow,
 * and its sediment method (none until one is chosen).
 */
public abstract class Source extends SourceElement {

    private SourceInflowMethod inflowMethod = SourceInflowMethod.ZERO_FLOW;
    private String flowGage = "";
    private double constantFlow;
    private SourceSedimentMethod sedimentMethod;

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
}
