package hms.data;

/** Whether a results record's data can be shown yet; a record starts not available. */
public enum DataStatus {
    NOT_AVAILABLE
}
