package hms.model.basin;

/** How a source element puts sediment into the network: none, an annual load, or a sediment gage. */
public enum SourceSedimentType {
    ZERO,
    ANNUAL_LOAD,
    GAGE_SEDIMENT
}
