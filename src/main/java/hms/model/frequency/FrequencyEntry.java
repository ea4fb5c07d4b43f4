package hms.model.frequency;

/**
 * A frequency analysis as the manager's entries list it (the compute combos show their names).
 */
public interface FrequencyEntry {

    String getName();
}
