package hms.model.met;

/**
 * What an element of a met method takes over from the element it is copied from (the humidity
 * methods' copyElement passes the original element): the settings the method gave it.
 */
public interface MetGroup {

    Object getSettings();
}
