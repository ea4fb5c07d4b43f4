package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * What a paired data listener is told about the table or pattern that was added, removed or
 * renamed: its name, its paired data type and when it last changed. Every PairedData is one, so
 * the data itself is passed (and callers holding a list of paired data may read it as events).
 */
public interface PairedDataEvent {
    PairedDataType getType();

    HecTime getTime();

    String getFullName();

    /** The name the table is listed under. */
    default String getName() {
        return getFullName();
    }

    /** The paired data type; the same as getType. */
    default PairedDataType getDataType() {
        return getType();
    }
}
