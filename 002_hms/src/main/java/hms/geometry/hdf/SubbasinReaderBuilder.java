package hms.geometry.hdf;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

/**
 * Fields are package-private so SubbasinReader can copy them directly.
 */
public class SubbasinReaderBuilder {

    String fileName;
    String subbasinName;
    String description;
    int unitSystem;
    boolean validated;

    public SubbasinReaderBuilder() {

    }

    public SubbasinReaderBuilder withFileName(String value) {
        this.fileName = value;
        return this;
    }

    public SubbasinReaderBuilder withSubbasinName(String value) {
        this.subbasinName = value;
        return this;
    }

    public SubbasinReaderBuilder withDescription(String value) {
        this.description = value;
        return this;
    }

    /**
     * Any int is accepted; no range is checked here.
     */
    public SubbasinReaderBuilder withUnitSystem(int value) {
        this.unitSystem = value;
        return this;
    }

    /**
     * The file name is checked before the subbasin name; each failure reports its own code and
     * throws. The file is not opened here, and the result is a GeometryHdfWriter built from these
     * settings.
     */
    public SubbasinReader build() {
        SubbasinReaderBuilder subbasinReaderBuilder = null;

        if (fileName == null || fileName.isBlank()) {
            ErrorProcessor.notifyError(19751,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("File name is required");
        } else if (subbasinName == null || subbasinName.isBlank()) {
            ErrorProcessor.notifyError(19752,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("Subbasin name is required");
        }

        return new GeometryHdfWriter(this);
    }

    // The names the HDF import wizard (HdfImportDialog) builds a writer with.
    public SubbasinReaderBuilder file(String value) { return withFileName(value); }
    public SubbasinReaderBuilder subbasinName(String value) { return withSubbasinName(value); }
    /** The projection written with the area (the description). */
    public SubbasinReaderBuilder projection(String value) { return withDescription(value); }
    /** The basin's unit system code (1 US customary, 2 SI). */
    public SubbasinReaderBuilder geoSig(int value) { return withUnitSystem(value); }

    // The names the 2D connection editor (TwoDConnectionPanel) builds a writer with: the geometry
    // model's file (held as its unit system text) and its version (the area's subbasin name).
    public SubbasinReaderBuilder unitSystem(String value) { return withFileName(value); }
    public SubbasinReaderBuilder geometryVersion(String value) { return withSubbasinName(value); }
}
