package hms.model.met;

import hms.model.Locatable;
import hms.model.TimeStep;

/**
 * A wind speed method that gives wind at places of the basin (gage wind), as the met model's wind
 * component holds it.
 */
public interface WindMetComponent {

    /** The wind speed (M/S) at the place over the step. */
    double getValue(Locatable place, TimeStep step);
}
