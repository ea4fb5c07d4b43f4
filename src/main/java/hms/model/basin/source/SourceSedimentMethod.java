package hms.model.basin.source;

import hms.model.basin.SourceSedimentType;

/** The sediment method of a source element: its kind. */
public class SourceSedimentMethod {

    private final SourceSedimentType type;

    public SourceSedimentMethod(SourceSedimentType type) {
        this.type = type;
    }

    public SourceSedimentType getType() {
        return type;
    }
}
