package hms.model.data;

/**
 * The project's paired data catalog as the 003 tasks call it (ModelRegistry.getDssManager): a
 * default name for a new record of a kind, and a new record. PairedDataManager is the one class
 * behind it.
 */
public interface DssManager {

    /** A name for a new record of the kind, the proposal itself when it is free ("Sample 1" for an empty one). */
    String getDefaultName(PairedDataType type, String proposal);

    /** A new empty record of the kind with the given description; null when the name is taken. */
    PairedData createData(String name, String description, PairedDataType type);
}
