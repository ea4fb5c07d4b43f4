package hms.model.data;

import hec.heclib.util.HecDoubleArray;

/**
 * A paired-data table of X and Y rows, as the paired-data editor (its header and rows) edits it:
 * a TableData, or a unit hydrograph (JunctionData).
 */
public interface XYTable extends DataTable {

    String getDescription();

    boolean isReadOnly();

    /** Fills x and y with the table's rows; gives the number of rows. */
    int getValues(HecDoubleArray x, HecDoubleArray y);

    /** Replaces the rows (as many as both arrays hold). */
    void setValues(HecDoubleArray x, HecDoubleArray y);
}
