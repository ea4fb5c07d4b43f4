package hms.model.met.wind;

/**
 * The wind speed method of a met model.
 */
public enum WindMethod {
    NO_WIND
}
