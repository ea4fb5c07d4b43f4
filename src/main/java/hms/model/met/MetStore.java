package hms.model.met;

import hms.model.TimeStep;

/**
 * A named store of a subbasin's met data over a compute: reset before the compute, brought up to
 * each step, and named to the met model's listeners (MetAdapter.parameterChanged) when it changes.
 */
public interface MetStore {

    String getName();

    /** Forgets the data of the last compute. */
    void reset();

    /** Brings the data up to the step. */
    void update(TimeStep step);
}
