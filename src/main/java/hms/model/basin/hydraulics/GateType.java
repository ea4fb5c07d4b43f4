package hms.model.basin.hydraulics;

/** Kind of a gate on a spillway. */
public enum GateType {
    SLUICE("Sluice Gate"),
    TAINTER("Tainter Gate");

    private final String label;

    GateType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
