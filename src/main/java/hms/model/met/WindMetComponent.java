package hms.model.met;

/**
 * A wind speed method that gives wind at places of the basin (gage wind), as the met model's wind
 * component holds it.
 */
public interface WindMetComponent {
}
