package hms.model.met.humidity;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;

/**
 * Gathers one value per step over the subbasins of a gridded humidity or dew point element and
 * stores the result in the element's series. For each step the element calls reset, then prepare
 * and add for each subbasin, then finish and store.
 */
public abstract class Accumulator {

    /** Starts a new step: forgets what was added. */
    abstract void reset();

    /** Readies the subbasin before it is added. */
    abstract void prepare(Subbasin subbasin);

    /** Adds the subbasin's contribution. */
    abstract void add(Subbasin subbasin);

    /** Ends the pass over the subbasins. */
    abstract void finish();

    /** Stores the gathered value in the owner's series at the step. */
    abstract void store(TimeStep step);
}
