package hms.model.compute;

import hms.model.element.ComponentType;

/** The compute a compute listener follows: its name and kind. */
public class DataRecord {

    private final String name;
    private final ComponentType type;

    public DataRecord(String name, ComponentType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ComponentType getType() {
        return type;
    }
}
