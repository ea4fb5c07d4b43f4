package hms.model.data.gage;

/**
 * The observed-gage settings of a reservoir: besides flow and stage, the record chosen for its
 * observed pool elevation (001 ReservoirStageGage notes it here).
 */
public class ElevationGageRecord extends GageRecord {
    private String observedElevationName = "";
    private String observedElevationLocation = "";

    public void setObservedElevationName(String name) {
        observedElevationName = name;
    }

    public String getObservedElevationName() {
        return observedElevationName;
    }

    public void setObservedElevationLocation(String location) {
        observedElevationLocation = location;
    }

    public String getObservedElevationLocation() {
        return observedElevationLocation;
    }
}
