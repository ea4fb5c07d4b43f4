package hms.model.basin;

/**
 * How a source element puts flow into the network: none, the flow of a discharge gage, or a
 * constant flow. The label is the method's name as the basin file and the editor show it.
 */
public enum SourceInflowMethod {
    ZERO_FLOW("None"),
    GAGE_FLOW("Discharge Gage"),
    CONSTANT_FLOW("Constant Flow");

    private final String label;

    SourceInflowMethod(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
