package hms.model.met.frequency;

import hec.heclib.dss.DssDataType;
import hms.model.data.DataComparators;

/**
 * How a precipitation gage's series holds its values: increments per interval (stored as period
 * cumulative data) or a running total (instantaneous cumulative), or not yet known. Each kind
 * gives the data type and the DSS C part its records are written with.
 */
public enum PrecipSource {
    INCREMENTAL_PRECIP(DssDataType.PER_CUM),
    CUMULATIVE_PRECIP(DssDataType.INST_CUM),
    UNSPECIFIED_PRECIP(DssDataType.INVAL);

    private final DssDataType dataType;

    PrecipSource(DssDataType dataType) {
        this.dataType = dataType;
    }

    public DssDataType getDataType() {
        return dataType;
    }

    /** The C part of the series; empty for an unknown kind. */
    public String getParameter() {
        return switch (this) {
            case INCREMENTAL_PRECIP -> DataComparators.precipIncParameter();
            case CUMULATIVE_PRECIP -> DataComparators.precipCumParameter();
            case UNSPECIFIED_PRECIP -> "";
        };
    }
}
