package hms.model.met;

/**
 * A wind speed method that gives wind at places of the basin (gage wind), as the met model's wind
 * component holds it.
 */
public interface WindMetComponent {

    /** The wind speed (M/S) at the place over the step. */
    double getValue(hms.model.Locatable place, hms.model.TimeStep step);
}
