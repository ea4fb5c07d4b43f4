package hms.data;

import hms.model.data.SpatialVariable;

import java.time.ZonedDateTime;
import java.util.Collection;

/**
 * A file of spatial results of a run: the variables it holds and their cell values by time step.
 */
public interface ResultsStore {

    /** The spatial variables in the file; their values are read on demand. */
    Collection readVariables();

    /** Reads each variable's values at its own time; false when one of them could not be read. */
    boolean loadValues(Collection spatialVariables);

    /** The variable's cell values of every time step from start to end, step after step. */
    double[] readValuesBetween(SpatialVariable spatialVariable, ZonedDateTime startTime, ZonedDateTime endTime);

    void close();
}
