package hms.model.frequency;

/**
 * A frequency analysis as the manager's entries list it (the compute combos show their names);
 * observers (EntryObserver) follow its changes.
 */
public interface FrequencyEntry {

    String getName();

    void addObserver(EntryObserver observer);

    void removeObserver(EntryObserver observer);
}
