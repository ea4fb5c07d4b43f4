/*
 * Names the terrain processing steps plus UNSPECIFIED; toString returns each step's internal name,
 * such as FlowDirection for FLOW_DIRECTION and Unknown for UNSPECIFIED.
 */
package hms.core;

public enum TerrainStep {
    TERRAIN("Terrain"), RECONDITIONED_TERRAIN("ReconditionedTerrain"), SINK_FILL("SinkFill"),
    SINK_LOCATIONS("SinkLocations"), FLOW_DIRECTION("FlowDirection"), FLOW_ACCUMULATION("FlowAccumulation"),
    STREAMS("Streams"), UNSPECIFIED("Unknown");

    private String _internalName;

    TerrainStep(String internalName) {
        _internalName = internalName;
    }

    @Override
    public String toString() {
        return _internalName;
    }
}
