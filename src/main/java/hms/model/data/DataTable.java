package hms.model.data;

/**
 * A paired-data table of the project's store as the editors list it: its type and its name.
 */
public interface DataTable extends PairedData {

    /** The table's name, as the choosers list it. */
    default String getName() {
        return getFullName();
    }
}
