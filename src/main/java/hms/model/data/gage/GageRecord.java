package hms.model.data.gage;

/**
 * The observed-gage settings of an element: the name and location of the record chosen for its
 * observed flow and observed stage (001 FlowGage and StageGage note a chosen record here).
 */
public class GageRecord {
    private String observedFlowName = "";
    private String observedFlowLocation = "";
    private String observedStageName = "";
    private String observedStageLocation = "";

    public void setObservedFlowName(String name) {
        observedFlowName = name;
    }

    public String getObservedFlowName() {
        return observedFlowName;
    }

    public void setObservedFlowLocation(String location) {
        observedFlowLocation = location;
    }

    public String getObservedFlowLocation() {
        return observedFlowLocation;
    }

    public void setObservedStageName(String name) {
        observedStageName = name;
    }

    public String getObservedStageName() {
        return observedStageName;
    }

    public void setObservedStageLocation(String location) {
        observedStageLocation = location;
    }

    public String getObservedStageLocation() {
        return observedStageLocation;
    }
}
